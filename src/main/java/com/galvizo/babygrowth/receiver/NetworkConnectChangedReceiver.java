package com.galvizo.babygrowth.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for Wi-Fi and connectivity changes; screens register an anonymous subclass that
 * overrides onReceive. The base does nothing.
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
