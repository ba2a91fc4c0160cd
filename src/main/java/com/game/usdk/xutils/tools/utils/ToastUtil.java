/*
 * Shows a short Toast from any thread by posting it to the main looper.
 */
package com.game.usdk.xutils.tools.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

    /**
     * YSDK 回调可能不在主线程，Toast 统一抛到主线程显示
     */
    public static void toast(final Context context, final String msg) {
        // Even on the main thread the toast is queued, so it appears after the current task
        // finishes.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
