/*
 * Base class for a channel plug-in. Subclasses implement create, init, login and pay, while
 * logout, data reporting, feature pages, exit and activity results default to debug logs. After a
 * channel login, loginVerifyToken checks the token with the SDK server and turns the reply into
 * loginSuccess or loginFail. It also offers an exit confirmation dialog and an Activity liveness
 * check.
 */
package com.game.usdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.game.usdk.GameUSDK;
import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUGoPageListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.listener.GameUSwitchAccountListener;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.model.GameUPlatformUser;
import com.game.usdk.weidget.GameUSDKCommonDialog;
import com.game.usdk.xutils.http.GameSDKCallback;
import com.game.usdk.xutils.http.HttpTask;
import com.game.usdk.xutils.tools.log.LoggerU;

import java.util.HashMap;

/**
 * 渠道插件基类：游戏通过它调用渠道的登录、支付等功能
 */
public abstract class Platform {

    public static final String PATH_LOGIN_VERIFY = "login/verify";

    protected Context platformContext;
    protected GameUSwitchAccountListener switchAccountListener;

    /**
     * 支付扩展参数，登录成功后由渠道设置
     */
    protected String payExtData = "";

    public Platform(Context context) {
        this.platformContext = context;
    }

    public void setSwitchAccountListener(GameUSwitchAccountListener switchAccountListener) {
        this.switchAccountListener = switchAccountListener;
    }

    public abstract void onCreate(Activity activity, Bundle savedInstanceState);

    public abstract void initPlatform(Context context, GameUInitListener listener);

    public abstract void loginPlatform(Context context, GameULoginListener listener);

    public abstract void payPlatform(Context activity, GameUOrder order, String cpOrderId, String respExtData, GameUPayListener listener);

    /**
     * The default only logs at debug level and never calls the listener.
     */
    public void logout(Context context, GameULogoutListener listener) {
        LoggerU.d("platform logout");
    }

    public void reportData(GameUGameData data) {
        LoggerU.d("platform reportData");
    }

    public void performFeature(int gotoType, GameUGoPageListener listener) {
        LoggerU.d("platform performFeature: " + gotoType);
    }

    public void exit(Context context, GameUExitListener listener) {
        LoggerU.d("platform exit");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LoggerU.d("platform onActivityResult: " + requestCode);
    }

    protected boolean isValidActivity(Activity activity) {
        // isDestroyed exists only from API 17, so this check needs API 17 or later.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * 退出游戏确认框
     */
    protected void showExitDialog(Context context, final GameUExitListener listener) {
        // 退出 dismisses the dialog and then calls exitSuccess, while 取消 just dismisses. Closing the
        // dialog any other way also leaves the listener uncalled.
        final GameUSDKCommonDialog dialog = new GameUSDKCommonDialog(context);
        dialog.show();
        dialog.setTitle("退出游戏");
        dialog.setMessage("确定要退出游戏吗？");
        dialog.setButton2("退出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.exitSuccess();
            }
        });
        dialog.setButton1("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 渠道登录成功后，到 SDK 服务端验证渠道 token
     */
    protected void loginVerifyToken(Context context, final GameUPlatformUser user, final GameULoginListener listener) {
        // The form carries game_id and platform_id from the config plus puid, ptoken and pdata
        // from the user; absent config keys are sent as empty strings.
        HashMap<String, String> params = new HashMap<>();
        params.put("game_id", GameUSDK.getInstance().getAppId());
        params.put("platform_id", GameUSDK.getInstance().getPlatformId());
        params.put("puid", user.getPuid());
        params.put("ptoken", user.getPtoken());
        params.put("pdata", user.getPdata());
        // Shows a non-cancelable loading dialog when the context is a live Activity. With a server
        // URL ending in api/, the request goes to api/login/verify.
        new HttpTask<String>(context, true, false).post(GameUSDK.getInstance().getServerUrl() + PATH_LOGIN_VERIFY,
                params, new GameSDKCallback() {
                    @Override
                    public void onSuccess(String response, String message) {
                        LoggerU.i("login verify success: " + response);
                        // The server's data is only logged; the same user object goes back to the
                        // game.
                        listener.loginSuccess(user);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        LoggerU.e("login verify error: " + errorCode + ", " + message);
                        // A non-success code from the server is passed through unchanged.
                        listener.loginFail(errorCode, message);
                    }

                    @Override
                    public void onNetError(String errorMsg) {
                        LoggerU.e("login verify net error: " + errorMsg);
                        // Network failures and unparseable replies both arrive here and are
                        // reported with code -1.
                        listener.loginFail(-1, errorMsg);
                    }
                });
    }
}
