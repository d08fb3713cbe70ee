/*
 * Wraps Android SharedPreferences so each read or write names its preference file and key in one
 * call. Every put method opens the file in MODE_PRIVATE and commits on the calling thread, and
 * every getter returns a fixed default for an absent key: an empty string, 0L, false, or -1 for
 * ints. A few helpers fix the file and key for common values: one-time values live in
 * one_time_sp_name, and the user and baby ids live in USER_INFO, the file LoginStore also writes.
 */
package com.galvizo.babygrowth.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvizo.babygrowth.app.App;

public class SpUtils {

    public static String oneTimeSpName = "one_time_sp_name";

    public static String keyPrefix = "key";

    public static void putString(Context context, String spName, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit finishes the write before returning, so a read right after this call sees the
        // value; its success flag is not passed on.
        editor.commit();
    }

    public static void putLong(Context context, String spName, String key, long value) {
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void putInt(Context context, String spName, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();

    }

    public static void putBoolean(Context context, String spName, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }


    public static String getString(Context context, String spName, String key) {
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);

        return sp.getString(key, "");
    }

    public static long getLong(Context context, String spName, String key) {
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);

        return sp.getLong(key, 0L);
    }

    public static boolean getBoolean(Context context, String spName, String key) {
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    public static int getInt(Context context, String spName, String key) {
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        // The default of -1 means no stored int, which getBabyId passes on when no baby id has
        // been saved.
        return sp.getInt(key, -1);
    }

    /**
     * stores a value under the one-time preferences, keyed by productKey
     *
     * @param value
     * @param productKey
     */
    public static void putOneTimeValue(String value, String productKey) {
        // The stored key is keyPrefix plus productKey, so productKey 42 is stored under key42.
        putString(App.getContext(), oneTimeSpName, keyPrefix + productKey, value);
    }

    public static String getOneTimeValue(String productKey) {
        return getString(App.getContext(), oneTimeSpName, keyPrefix + productKey);
    }

    /**
     * sometimes we want to get userId
     *
     * @return userId
     */
    public static String getUserId() {
        return SpUtils.getString(App.getContext(), "USER_INFO", "user_id");
    }

    public static int getBabyId() {
        return SpUtils.getInt(App.getContext(), "USER_INFO", "baby_id_key");
    }


    /**
     * Removes every key in the named file, not a single entry, and returns commit's result, true
     * when the emptied file was written.
     */
    public static boolean clearPrefs(Context context, String spName) {
        SharedPreferences sp = context.getSharedPreferences(
                spName, Context.MODE_MULTI_PROCESS);
        return sp.edit().clear().commit();
    }


}
