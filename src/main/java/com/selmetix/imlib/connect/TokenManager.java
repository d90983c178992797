/*
 * Keeps token, user id and account in one private preferences file, looking it up through
 * WindClient.getApp on every call, so the app must be set before any method here runs.
 */
package com.selmetix.imlib.connect;

import android.content.Context;
import android.content.SharedPreferences;

import com.selmetix.imlib.WindClient;

/**
 * 登录凭证，保存在应用自己的SharedPreferences中
 */
public class TokenManager {

    private static final String PREFS_NAME = "wind_token";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_ACCOUNT = "account";

    private static SharedPreferences prefs() {
        return WindClient.getApp().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getToken() {
        return prefs().getString(KEY_TOKEN, null);
    }

    public static void setToken(String token, long userId) {
        // Token and user id go into one edit, so both are written together; apply updates memory
        // at once and writes to disk in the background.
        prefs().edit().putString(KEY_TOKEN, token).putLong(KEY_USER_ID, userId).apply();
    }

    public static long getUserId() {
        // Returns 0 when no user id is stored.
        return prefs().getLong(KEY_USER_ID, 0);
    }

    public static String getAccount() {
        return prefs().getString(KEY_ACCOUNT, null);
    }

    public static void setAccount(String account) {
        prefs().edit().putString(KEY_ACCOUNT, account).apply();
    }

    public static void clearUser() {
        prefs().edit().remove(KEY_TOKEN).remove(KEY_USER_ID).remove(KEY_ACCOUNT).apply();
    }
}
