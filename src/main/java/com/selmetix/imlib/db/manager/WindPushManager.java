/*
 * Keeps the push token and its type in a private SharedPreferences file of the WindClient
 * application, so they survive restarts. setToken writes both values in one edit, applied
 * asynchronously.
 */
package com.selmetix.imlib.db.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.selmetix.imlib.WindClient;

/**
 * 推送token及其类型，由应用在拿到推送token后设置
 */
public class WindPushManager {

    private static final String PREFS_NAME = "wind_push";
    private static final String KEY_TOKEN = "pushToken";
    private static final String KEY_TOKEN_TYPE = "pushTokenType";

    private static SharedPreferences prefs() {
        return WindClient.getApp().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Null until setToken has stored a token.
     */
    public static String getToken() {
        return prefs().getString(KEY_TOKEN, null);
    }

    /**
     * 0 when no type has been stored.
     */
    public static int getTokenType() {
        return prefs().getInt(KEY_TOKEN_TYPE, 0);
    }

    public static void setToken(String token, int tokenType) {
        prefs().edit().putString(KEY_TOKEN, token).putInt(KEY_TOKEN_TYPE, tokenType).apply();
    }
}
