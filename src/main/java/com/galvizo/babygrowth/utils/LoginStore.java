/*
 * Keeps the signed-in session in shared preferences through SpUtils: saveLoginResponse writes the
 * access token, expiry and refresh token to the babygrowth.token file and the user id to
 * USER_INFO. getLoginResponse rebuilds a LoginResponse from those same keys, and clearLoginInfo
 * empties both files. The three synchronized methods lock on the class, so a read through this
 * class never overlaps a save or clear done through it.
 */
package com.galvizo.babygrowth.utils;

import android.content.Context;

import com.galvizo.babygrowth.app.App;
import com.galvizo.babygrowth.network.responsebean.LoginResponse;

import java.util.concurrent.atomic.AtomicBoolean;

public class LoginStore {

    public static AtomicBoolean loginInProgress = new AtomicBoolean(false);
    public static AtomicBoolean tokenRefreshing = new AtomicBoolean(false);

    public static long lastRefreshTime = 0;

    /**
     * Returns null only when context is null; otherwise absent keys come back as empty strings,
     * since SpUtils.getString defaults to "". The expiry is read from the key expires_in, matching
     * where saveLoginResponse writes it.
     */
    private static LoginResponse readLoginResponse(Context context) {
        if (context == null) {
            return null;
        }
        LoginResponse loginResponse = new LoginResponse();
        String access_token = SpUtils.getString(context, "babygrowth.token", "access_token");
        String expired_at = SpUtils.getString(context, "babygrowth.token", "expires_in");
        String refresh_token = SpUtils.getString(context, "babygrowth.token", "refresh_token");
        loginResponse.setUser_id(SpUtils.getString(context, "USER_INFO", "user_id"));
        loginResponse.setAccess_token(access_token);

        try {
            loginResponse.setExpired_at(expired_at);
            loginResponse.setRefresh_token(refresh_token);
        } catch (NumberFormatException e) {
            loginResponse.setExpired_at("");
            loginResponse.setRefresh_token("");
        }
        return loginResponse;
    }

    public static String getUserId() {
        return SpUtils.getUserId();
    }

    public synchronized static void saveLoginResponse(Context context, LoginResponse loginResponse) {
        if (context == null) {
            return;
        }
        if (loginResponse == null) {
            return;
        }
        SpUtils.putString(context, "babygrowth.token", "access_token", loginResponse.getAccess_token());
        // If the getter returns null, String.valueOf stores the text null rather than an empty
        // value.
        SpUtils.putString(context, "babygrowth.token", "expires_in", String.valueOf(loginResponse.getExpired_at()));
        SpUtils.putString(context, "babygrowth.token", "refresh_token", String.valueOf(loginResponse.getRefresh_token()));
        SpUtils.putString(context, "USER_INFO", "user_id", loginResponse.getUser_id());
    }

    public synchronized static LoginResponse getLoginResponse() {
        return readLoginResponse(App.getContext());
    }

    public synchronized static void clearLoginInfo() {
        SpUtils.putString(App.getContext(), "USER_INFO", "user_id", "");
        SpUtils.putString(App.getContext(), "babygrowth.token", "access_token", "");
        // Clearing removes every key in both files, not just the two emptied above, so the baby id
        // logged below reads getInt's default of -1.
        SpUtils.clearPrefs(App.getContext(), "babygrowth.token");
        SpUtils.clearPrefs(App.getContext(), "USER_INFO");
        LogUtils.logInfo(SpUtils.getBabyId() + "");
    }

}
