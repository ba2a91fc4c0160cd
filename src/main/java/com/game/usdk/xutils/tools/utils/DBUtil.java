/*
 * Static string get, set and remove on a private SharedPreferences file chosen per call.
 */
package com.game.usdk.xutils.tools.utils;

import android.content.Context;

/**
 * SharedPreferences 存取，name 为文件名
 */
public class DBUtil {

    public static String getString(Context context, String name, String key) {
        // A missing key reads as "" rather than null.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setString(Context context, String name, String key, String value) {
        // apply writes to disk in the background, though later reads in this process already see
        // the value.
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void remove(Context context, String name, String key) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}
