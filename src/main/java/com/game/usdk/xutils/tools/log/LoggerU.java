/*
 * Static wrapper over android.util.Log with one global threshold.
 */
package com.game.usdk.xutils.tools.log;

import android.util.Log;

/**
 * SDK 日志，低于 debugLevel 的日志不输出
 */
public class LoggerU {

    public static final String TAG = "GameUSDK";
    /**
     * The default is INFO, so d is dropped while i and e print. setDebugLevel(Log.DEBUG) enables
     * all three, and Log.ERROR keeps only e.
     */
    private static int debugLevel = Log.INFO;

    public static void setDebugLevel(int level) {
        debugLevel = level;
    }

    public static void d(String msg) {
        if (debugLevel <= Log.DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (debugLevel <= Log.INFO) {
            Log.i(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (debugLevel <= Log.ERROR) {
            Log.e(TAG, msg);
        }
    }
}
