package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for YSDK (Tencent's sign-in, billing and anti-addiction SDK), which no registry serves:
 * not the real SDK, only what the plug-in calls.
 */
public class YSDKApi {

    /** pay channel of a paid recharge */
    public static final int PAY_CHANNEL = 1;

    // What the plug-in registered or told YSDK, kept where a run can act as YSDK's side or read it.
    public static UserListener userListener;
    public static BuglyListener buglyListener;
    public static AntiAddictListener antiAddictListener;
    public static AntiRegisterWindowCloseListener antiRegisterWindowCloseListener;
    public static IScreenImageCapturer screenCapturer;
    public static boolean antiAddictLogEnable;
    public static boolean antiAddictGameStarted;
    public static Activity resumedActivity;
    public static int[] lastActivityResult;
    public static Object[] lastRoleInfo;
    public static AntiAddictRet lastAntiAddictExecute;
    public static Object[] lastRecharge;

    /** billing answers unpaid unless a test sets this */
    public static boolean rechargePays;

    private static final Map<ePlatform, String> openIds = new HashMap<>();
    private static UserLoginRet loginRecord;

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void setBuglyListener(BuglyListener listener) {
        buglyListener = listener;
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
        antiAddictListener = listener;
    }

    public static void setAntiRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener) {
        antiRegisterWindowCloseListener = listener;
    }

    public static void setAntiAddictLogEnable(boolean enable) {
        antiAddictLogEnable = enable;
    }

    public static void setScreenCapturer(IScreenImageCapturer capturer) {
        screenCapturer = capturer;
    }

    public static void onResume(Activity activity) {
        resumedActivity = activity;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        lastActivityResult = new int[]{requestCode, resultCode};
    }

    /**
     * As after the player authorised: the login is recorded and the user listener told.
     */
    public static void login(ePlatform platform) {
        // Unlike YSDK, whose login opens QQ or WeChat authorisation and reports the result later,
        // this stub logs in at once and always succeeds. It keeps one made-up open id per platform
        // for the life of the process, while the tokens are new on each call.
        String openId = openIds.get(platform);
        if (openId == null) {
            openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            openIds.put(platform, openId);
        }
        UserLoginRet ret = new UserLoginRet();
        ret.flag = 0;
        ret.platform = platform.val();
        ret.open_id = openId;
        ret.msg = "success";
        ret.pf = "desktop_m_" + platform.platformStr();
        ret.pf_key = UUID.randomUUID().toString();
        ret.access_token = UUID.randomUUID().toString();
        ret.pay_token = UUID.randomUUID().toString();
        loginRecord = ret;
        if (userListener != null) {
            userListener.OnLoginNotify(copy(ret, new UserLoginRet()));
        }
    }

    public static int getLoginRecord(UserLoginRet ret) {
        if (loginRecord != null) {
            copy(loginRecord, ret);
        } else {
            ret.flag = 3100;
        }
        return ret.flag;
    }

    private static UserLoginRet copy(UserLoginRet from, UserLoginRet to) {
        to.flag = from.flag;
        to.platform = from.platform;
        to.open_id = from.open_id;
        to.msg = from.msg;
        to.pf = from.pf;
        to.pf_key = from.pf_key;
        to.access_token = from.access_token;
        to.pay_token = from.pay_token;
        return to;
    }

    public static void logout() {
        loginRecord = null;
    }

    /**
     * @param useWakeupAccount true for the account that woke the game; this stand-in has no such
     *                         account, so only keeping the local one succeeds
     */
    public static boolean switchUser(boolean useWakeupAccount) {
        return !useWakeupAccount && loginRecord != null;
    }

    public static void reportGameRoleInfo(String zoneId, String zoneName, String roleId, String roleName,
                                          long roleCTime, long roleLevel, long roleLevelMTime,
                                          HashMap<String, String> params) {
        lastRoleInfo = new Object[]{zoneId, zoneName, roleId, roleName, roleCTime, roleLevel, roleLevelMTime};
    }

    public static void setAntiAddictGameStart() {
        antiAddictGameStarted = true;
    }

    public static void setAntiAddictGameEnd() {
        antiAddictGameStarted = false;
    }

    public static void reportAntiAddictExecute(AntiAddictRet ret, long timestamp) {
        lastAntiAddictExecute = ret;
    }

    /**
     * Billing stand-in: answers unpaid (pay failed), or paid where a test set rechargePays.
     */
    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] resData,
                                String ysdkExt, PayListener listener) {
        // Unlike YSDK, whose recharge opens its payment screen, this stub shows nothing and calls
        // the listener at once on the caller's thread. It ignores isCanChange and ysdkExt.
        lastRecharge = new Object[]{zoneId, saveValue, resData};
        PayRet ret = new PayRet();
        ret.ret = 0;
        ret.payState = rechargePays ? 0 : 2;
        ret.payChannel = rechargePays ? PAY_CHANNEL : 0;
        listener.OnPayNotify(ret);
    }
}
