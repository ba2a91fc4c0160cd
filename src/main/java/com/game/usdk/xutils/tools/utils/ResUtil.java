/*
 * Resolves resources by name and type in the app's own package.
 */
package com.game.usdk.xutils.tools.utils;

import android.content.Context;

/**
 * 按名字取资源 id
 */
public class ResUtil {

    public static int layout(Context context, String name) {
        return id(context, name, "layout");
    }

    public static int view(Context context, String name) {
        return id(context, name, "id");
    }

    public static int drawable(Context context, String name) {
        return id(context, name, "drawable");
    }

    private static int id(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource matches, so a wrong name only shows up where
        // the id is used.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
