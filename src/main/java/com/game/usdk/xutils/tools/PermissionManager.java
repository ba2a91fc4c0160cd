/*
 * Process-wide helper that checks and requests runtime permissions against the last Activity
 * passed to getInstance or requestRealPermissions.
 */
package com.game.usdk.xutils.tools;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限检查与申请
 */
public class PermissionManager {

    private static PermissionManager instance;
    private Activity activity;

    private PermissionManager(Activity activity) {
        this.activity = activity;
    }

    public static synchronized PermissionManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new PermissionManager(activity);
        }
        instance.activity = activity;
        return instance;
    }

    public boolean lacksPermission(String permission) {
        // Below API 23 permissions are granted at install, so this reports nothing lacking there.
        return Build.VERSION.SDK_INT >= 23
                && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 只申请还未授予的权限
     */
    public void requestRealPermissions(Activity activity, String[] permissions, int requestCode) {
        this.activity = activity;
        List<String> lacked = new ArrayList<>();
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                lacked.add(permission);
            }
        }
        // Example: with CAMERA granted and READ_CONTACTS not, only READ_CONTACTS is requested.
        // When nothing is lacking, no request is made and the Activity gets no permission result.
        // Below API 23 the list is always empty, so the API 23 call is skipped there.
        if (!lacked.isEmpty()) {
            activity.requestPermissions(lacked.toArray(new String[0]), requestCode);
        }
    }
}
