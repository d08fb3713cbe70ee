package com.galvizo.babygrowth.app;

import android.app.Application;
import android.content.Context;

/**
 * Application class named in the manifest; keeps the process-wide instance for code that has no
 * Activity at hand (prefs, database, window metrics).
 */
public class App extends Application {

    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }
}
