package com.galvizo.babygrowth.app;

/**
 * Toasts for callers on the main thread; same toasts as AppHelper.
 */
public class AppToast {

    public static void show(String msg) {
        AppHelper.showToast(msg);
    }

    public static void showWarning(String msg) {
        AppHelper.showWarning(msg);
    }
}
