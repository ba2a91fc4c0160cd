/*
 * Forwards toasts to ToastUtil, which shows them on the main thread.
 */
package com.game.usdk.xutils.tools.utils;

import android.content.Context;

public class CommonUtils {

    public static void showToast(Context context, String msg) {
        ToastUtil.toast(context, msg);
    }
}
