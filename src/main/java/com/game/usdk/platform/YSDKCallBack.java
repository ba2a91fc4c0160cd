/*
 * Receives YSDK user, wakeup, crash, payment and anti-addiction notifications as one listener and
 * turns them into calls on an IYSDKCallBack owned by the game layer. Login results pass straight
 * through. Wakeup flags and some payment failures end in a logout notification. Each payment
 * outcome is also posted to EventManager as a success, failure or cancel event carrying ret,
 * payChannel and a message. The account-choice dialog runs on the UI thread of the context given
 * at construction, so that context must be an Activity whenever showDiffLogin can run.
 */
package com.game.usdk.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.game.usdk.manager.EventManager;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.game.usdk.xutils.tools.utils.CommonUtils;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.util.HashMap;

public class YSDKCallBack implements UserListener, BuglyListener, PayListener,
        AntiAddictListener {


    /**
     * Game-side receiver of every translated notification. The login, logout, pay and
     * anti-addiction paths dereference it without a null check, so it must be set before YSDK
     * delivers any of them.
     */
    private IYSDKCallBack mYSDKCallBack;
    /**
     * Used for toasts and, cast to Activity, to run the account-choice dialog on the UI thread.
     */
    private Context context;

    /**
     * A null callback is only logged here; it can still be supplied later through setYSDKCallBack.
     */
    public YSDKCallBack(Context context, IYSDKCallBack callBack) {
        this.context = context;
        this.mYSDKCallBack = callBack;
        if(mYSDKCallBack==null){
            LoggerU.e("IYSDKCallBack must be set!!!");
        }
    }

    /**
     * Every login result goes to onLoginSuccess unchanged; no flag is checked here, so the game
     * side must inspect userLoginRet itself.
     */
    @Override
    public void OnLoginNotify(UserLoginRet userLoginRet) {

        LoggerU.i("=== OnLoginNotify ===");
        mYSDKCallBack.onLoginSuccess(userLoginRet);
    }

    /**
     * Gives the crash reporter an empty extra-data array rather than null.
     */
    @Override
    public byte[] OnCrashExtDataNotify() {
        return new byte[0];
    }

    @Override
    public String OnCrashExtMessageNotify() {
        return null;
    }

    @Override
    public void OnRelationNotify(UserRelationRet userRelationRet) {

    }

    /**
     * Flag 3302 is ignored, and every other flag ends in a logout notification; 3303 also asks the
     * user which account to keep. Because showDiffLogin only posts the dialog to the UI thread and
     * returns, the logout for 3303 is sent before the user has picked a button.
     */
    @Override
    public void OnWakeupNotify(WakeupRet ret) {
        if (3302 != ret.flag) { // flag 3302 不做处理，这里过滤掉这种情况
            if (ret.flag == 3303) {// 不同的账号
                Log.i("SQ_YYB", "diff account");
                showDiffLogin();
                letUserLogout();
            } else if (ret.flag == 3301) { // 需要重新登录游戏
                Log.d("SQ_YYB", "need login");
                letUserLogout();
            } else { // 其他原因，登出游戏
                Log.d("SQ_YYB", "logout");
                letUserLogout();
            }
        }
    }

    /**
     * 异账号时让用户选择使用哪个账号登录
     */
    public void showDiffLogin() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built inside the posted Runnable so that creating and showing the dialog happen
                // on the Activity's UI thread.
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
                mBuilder.setTitle("异账号提示");
                mBuilder.setMessage("你当前拉起的账号与你本地的账号不一致，请选择使用哪个账号登陆：");
                // The local-account button passes false to switchUser and the launching-account
                // button passes true; if either call returns false, the game is told to log out.
                mBuilder.setPositiveButton("本地账号",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                showToastTips("选择使用本地账号");
                                if (!YSDKApi.switchUser(false)) {
                                    // 切换失败时登出
                                    letUserLogout();
                                }
                            }
                        });
                mBuilder.setNeutralButton("拉起账号",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                showToastTips("选择使用拉起账号");
                                if (!YSDKApi.switchUser(true)) {
                                    letUserLogout();
                                }

                            }
                        });

                mBuilder.show();
            }
        });

    }

    /**
     * 通知游戏登出
     */
    private void letUserLogout() {
        LoggerU.i("letUserLogout ~ ");
        // Sends an empty string as the logout argument. This is the single route by which wakeup
        // handling, the account dialog and an expired pay session reach the game's onLogout.
        mYSDKCallBack.onLogout("");
    }

    private void showToastTips(String tips) {
        CommonUtils.showToast(context, tips);
    }

    /**
     * Branches on ret first: for ret 0 the outcome is read from payState, and for any other ret it
     * is classified by flag. Only payState 0 reaches onPaySuccess. Failures and cancels are
     * reported only as events, except flag 3100, which also logs the user out.
     */
    @Override
    public void OnPayNotify(PayRet payRet) {
        LoggerU.i("OnPayNotify" + payRet.toString());
        int ret = payRet.ret;
        if (ret == 0) {
            switch (payRet.payState) {
                // 支付成功
                case 0:
                    mYSDKCallBack.onPaySuccess(payRet);
                    // The success event always records ret 0, since this branch only runs when ret
                    // is 0.
                    postPaySuccessEvent(payRet.ret, payRet.payChannel, "支付成功");
                    break;

                // 不一定成功:用户支付操作结果未知，建议查询余额确认该次支付操作的结果
                case -1:
                    LoggerU.e("OnPayNotify 用户支付结果未知，建议查询余额：" + payRet.toString());
                    // An unknown result is posted as a failure event, and the game callback is not
                    // told about it.
                    postPayFailEvent(payRet.ret, payRet.payChannel, "支付结果未知：" + payRet.toString());
                    break;

                // 支付失败
                case 2:
                    LoggerU.e("OnPayNotify 支付异常" + payRet.toString());
                    postPayFailEvent(payRet.ret, payRet.payChannel, "支付异常：" + payRet.toString());
                    break;

                // 取消支付
                case 1:
                    LoggerU.e("OnPayNotify 用户支付取消");
                    postPayCancelEvent(payRet.ret, payRet.payChannel, "用户支付取消");
                    break;

                // Any other payState, for example 3, is treated as a failure, with the full PayRet
                // text as the message.
                default:
                    LoggerU.e("OnPayNotify default" + payRet.toString());
                    postPayFailEvent(payRet.ret, payRet.payChannel, payRet.toString());
                    break;
            }
        } else {
            // Flag 4001 and payState 1 above both lead to the cancel event; flags 3100 and 4002
            // also show a toast.
            switch (payRet.flag) {

                // 登陆态过期，需要重新登录
                case 3100:
                    LoggerU.e("登录态过期，请重新登录：" + payRet.toString());
                    showToastTips("登录态过期，请重新登录");
                    // Logout runs before the failure event is posted, so the game receives
                    // onLogout first.
                    letUserLogout();
                    postPayFailEvent(payRet.ret, payRet.payChannel, "登录态过期：" + payRet.toString());
                    break;

                // 用户取消支付
                case 4001:
                    LoggerU.e("OnPayNotify 用户支付取消");
                    postPayCancelEvent(payRet.ret, payRet.payChannel, "用户支付取消");
                    break;

                // 参数错误
                case 4002:
                    LoggerU.e("OnPayNotify 支付失败，参数错误" + payRet.toString());
                    showToastTips("支付失败，参数错误");
                    postPayFailEvent(payRet.ret, payRet.payChannel, "支付失败，参数错误：" + payRet.toString());
                    break;
                // Every flag not listed shows a retry toast and posts a failure event.
                default:
                    showToastTips("支付异常，请重试");
                    LoggerU.e("OnPayNotify 支付异常，请重试" + payRet.toString());
                    postPayFailEvent(payRet.ret, payRet.payChannel, "支付异常，请重试：" + payRet.toString());
                    break;
            }
        }
    }

    /**
     * The three post helpers build the same ret/payChannel/message map, with numbers turned into
     * text by concatenation. They differ only in event code: 6042 here, 6043 for failure, 6044 for
     * cancel.
     */
    private void postPaySuccessEvent(int ret, int payChannel, String message){
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("ret", "" + ret);
        dataMap.put("payChannel","" + payChannel);
        dataMap.put("message", message);
        EventManager.postEvent(6042, dataMap);
    }

    private void postPayFailEvent(int ret, int payChannel, String message){
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("ret", "" + ret);
        dataMap.put("payChannel","" + payChannel);
        dataMap.put("message", message);
        EventManager.postEvent(6043, dataMap);
    }

    private void postPayCancelEvent(int ret, int payChannel, String message){
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("ret", "" + ret);
        dataMap.put("payChannel","" + payChannel);
        dataMap.put("message", message);
        EventManager.postEvent(6044, dataMap);
    }


    /**
     * Only ret 0 is acted on. Whatever ruleFamily holds, including values outside the listed
     * cases, the result is then forwarded unchanged to onExecuteInstruction.
     */
    @Override
    public void onTimeLimitNotify(AntiAddictRet ret) {
        if (ret.ret == 0) {
            switch (ret.ruleFamily) {
                case "xg_work_noplay":
                    break;
                case "xg_work_tip":
                    break;
                case "xg_holiday_noplay":
                    break;
                case "xg_holiday_tip":
                    break;
                case "xg_alltime_noplaytime":
                    break;
                case "xg_guset":
                    break;
            }
            mYSDKCallBack.onExecuteInstruction(ret);
        }
    }

    /**
     * Same handling as onTimeLimitNotify, applied to limits raised at login.
     */
    @Override
    public void onLoginLimitNotify(AntiAddictRet ret) {
        if (ret.ret == 0) {
            switch (ret.ruleFamily) {
                case "xg_work_noplay":
                    break;
                case "xg_work_tip":
                    break;
                case "xg_holiday_noplay":
                    break;
                case "xg_holiday_tip":
                    break;
                case "xg_alltime_noplaytime":
                    break;
                case "xg_guset":
                    break;
            }
            mYSDKCallBack.onExecuteInstruction(ret);
        }
    }

    /**
     * Replaces the game-side receiver; notifications after this call go to the new one.
     */
    public void setYSDKCallBack(IYSDKCallBack callBack) {
        this.mYSDKCallBack = callBack;
    }
}
