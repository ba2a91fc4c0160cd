/*
 * Untitled dialog built from the gameusdk_login_select layout. Each of its two login buttons
 * reports a fixed type code to one DialogCallback, and closing the dialog reports onDismiss.
 * Clicks do not close it, so the callback decides when to dismiss.
 */
package com.game.usdk.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import com.game.usdk.xutils.tools.utils.ResUtil;

/**
 * 登录方式选择：QQ 或微信
 */
public class LoginSelectDialog extends Dialog {

    public static final int TYPE_QQ = 1;
    public static final int TYPE_WX = 2;

    private DialogCallback callback;

    public interface DialogCallback {
        void onLogin(int type);

        void onDismiss();
    }

    public LoginSelectDialog(Activity activity) {
        super(activity);
        // Must precede setContentView, and the layout must be set before bindLogin, since
        // findViewById only sees the inflated content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtil.layout(activity, "gameusdk_login_select"));
        bindLogin(ResUtil.view(activity, "gameusdk_login_qq"), TYPE_QQ);
        bindLogin(ResUtil.view(activity, "gameusdk_login_wx"), TYPE_WX);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The callback field is read at event time, so a listener set after construction
                // still receives clicks and dismissals; with none set, both are ignored.
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        });
    }

    private void bindLogin(int viewId, final int type) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onLogin(type);
                }
            }
        });
    }

    public void setLoginSelectListn(DialogCallback callback) {
        this.callback = callback;
    }
}
