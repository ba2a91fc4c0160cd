/*
 * Untitled dialog from the gameusdk_login_switch layout with one switch-account button. The click
 * and any dismissal go to the current DialogCallback, and the click does not close the dialog.
 */
package com.game.usdk.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import com.game.usdk.xutils.tools.utils.ResUtil;

/**
 * 登录中提示，可切换账号
 */
public class LoginSwitchDialog extends Dialog {

    private DialogCallback callback;

    public interface DialogCallback {
        void onSwitchAccount();

        void onDismiss();
    }

    public LoginSwitchDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtil.layout(activity, "gameusdk_login_switch"));
        findViewById(ResUtil.view(activity, "gameusdk_login_switch_account")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onSwitchAccount();
                }
            }
        });
        // Fires for every dismissal, including one the callback itself triggers, so onDismiss can
        // follow onSwitchAccount.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        });
    }

    /**
     * Can be called at any time, because listeners read the field when events fire; a null
     * callback makes both events no-ops.
     */
    public void setLoginSwitchListn(DialogCallback callback) {
        this.callback = callback;
    }
}
