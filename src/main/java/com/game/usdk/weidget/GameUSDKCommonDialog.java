/*
 * Untitled dialog from the gameusdk_common_dialog layout holding a title, a message and two
 * buttons. The constructor looks the views up by resource name once, and the setters only change
 * their text and click handlers. Callers such as Platform.showExitDialog fill it in after show.
 */
package com.game.usdk.weidget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.game.usdk.xutils.tools.utils.ResUtil;

/**
 * SDK 通用对话框：标题、内容、两个按钮。
 * button1 为次要/关闭按钮，文字为空时保留布局中的文字
 */
public class GameUSDKCommonDialog extends Dialog {

    private final TextView titleView;
    private final TextView messageView;
    private final Button button1;
    private final Button button2;

    public GameUSDKCommonDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtil.layout(context, "gameusdk_common_dialog"));
        titleView = (TextView) findViewById(ResUtil.view(context, "gameusdk_dialog_title"));
        messageView = (TextView) findViewById(ResUtil.view(context, "gameusdk_dialog_message"));
        button1 = (Button) findViewById(ResUtil.view(context, "gameusdk_dialog_button1"));
        button2 = (Button) findViewById(ResUtil.view(context, "gameusdk_dialog_button2"));
    }

    /**
     * Overrides Dialog.setTitle to write into the layout's own title view, as the window has no
     * title bar.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setButton1(String text, View.OnClickListener listener) {
        setButton(button1, text, listener);
    }

    public void setButton2(String text, View.OnClickListener listener) {
        setButton(button2, text, listener);
    }

    /**
     * An empty or null text keeps the layout's label, but the listener is replaced regardless.
     * Buttons do not dismiss by themselves, so a listener must call dismiss.
     */
    private static void setButton(Button button, String text, View.OnClickListener listener) {
        if (!TextUtils.isEmpty(text)) {
            button.setText(text);
        }
        button.setOnClickListener(listener);
    }
}
