package com.galvizo.jicesdk.identity;

import android.content.Context;
import android.text.TextUtils;

final class IdfaFetcher implements Runnable {
    final Context context;

    IdfaFetcher(Context context) {
        this.context = context;
    }

    @Override
    public void run() {

        DeviceIdentity.idfa = DeviceInfo.getIdfa(context);
        if (!TextUtils.isEmpty(DeviceIdentity.idfa)) {
            DeviceIdentity.storeCookieField(context, "idfa", DeviceIdentity.idfa);
        }
    }
}
