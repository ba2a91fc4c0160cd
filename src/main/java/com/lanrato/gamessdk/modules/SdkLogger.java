/*
 * Unconditional logging under one fixed tag; unlike LoggerU it has no level filter.
 */
package com.lanrato.gamessdk.modules;

import android.util.Log;

/**
 * 模块日志
 */
public class SdkLogger {

    private static final String TAG = "GameSSDK";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }
}
