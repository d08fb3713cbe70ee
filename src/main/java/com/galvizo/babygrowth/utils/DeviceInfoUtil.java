package com.galvizo.babygrowth.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.HashMap;

public class DeviceInfoUtil {

    /**
     * The device facts sent to the server as "device" in auth requests and as the PUT devices
     * body.
     */
    public static HashMap<String, Object> getDeviceInfo(Context context) {
        HashMap<String, Object> device = new HashMap<>();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        device.put("os", "android");
        device.put("os_version", Build.VERSION.RELEASE);
        device.put("sdk_int", Build.VERSION.SDK_INT);
        device.put("brand", Build.BRAND);
        device.put("manufacturer", Build.MANUFACTURER);
        device.put("model", Build.MODEL);
        device.put("device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        device.put("screen_width", metrics.widthPixels);
        device.put("screen_height", metrics.heightPixels);
        device.put("app_version", getAppVersion(context));
        return device;
    }

    /**
     * The manifest's versionName, e.g. "1.0.0"; "" when the package cannot be read.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
