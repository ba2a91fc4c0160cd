/*
 * Connects the game SDK's Platform hooks to YSDK for login, Midas payment, anti-addiction, sharing
 * and role reporting. initPlatform reads the app id, and loginPlatform shows either a select
 * dialog or a switch dialog, depending on YSDK's stored login record. YSDK login results reach
 * loginRet, which caches the returned tokens under "tencent_yyb"/"tencent_yyb_data". When a login
 * was requested and the open id is new or the user is logged out, it opens the switch dialog,
 * whose 1.5-second timer calls mapUserInfo to build and verify a GameUPlatformUser. payPlatform
 * takes pay_data from the server response and hands it to a new MidasPay along with that cached
 * login data. Most state is static and shared by the instance methods and the anonymous callbacks;
 * anti-addiction instructions are shown one at a time, guarded by mAntiAddictExecuteState.
 */
package com.game.usdk.platform;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.game.usdk.GameUSDK;
import com.game.usdk.GameUSDKCheckList;
import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUGoPageListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.listener.GameUSwitchAccountListener;
import com.game.usdk.manager.EventManager;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.model.GameUParams;
import com.game.usdk.model.GameUPlatformUser;
import com.game.usdk.platform.pay.BaseTencentPay;
import com.game.usdk.platform.pay.MidasPay;
import com.game.usdk.platform.third.GDTReportManager;
import com.game.usdk.platform.third.PromptManager;
import com.game.usdk.weidget.GameUSDKCommonDialog;
import com.game.usdk.xutils.tools.PermissionManager;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.game.usdk.xutils.tools.utils.CommonUtils;
import com.game.usdk.xutils.tools.utils.DBUtil;
import com.game.usdk.xutils.tools.utils.ResUtil;
import com.game.usdk.xutils.tools.utils.ToastUtil;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.icon.IconApi;
import com.tencent.ysdk.module.immersiveicon.ImmersiveIconApi;
import com.tencent.ysdk.module.immersiveicon.OnStateChangeListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.share.ShareApi;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;

import org.json.JSONException;

/**
 * Platform implementation whose callbacks from YSDK arrive through iysdkCallBack and are turned
 * into GameUSDK listener calls.
 */
public class TencentPlatformSDK extends Platform {

    // 动态申请权限
    private static String[] PERMISSIONS = new String[]{Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Read from the YYB_DEBUG parameter in initPlatform; the value 1 makes login, pay and role
     * reports also show PromptManager prompts.
     */
    public static int debugFlag;
    /**
     * Counts payPlatform calls while debugFlag is 1; it is static, so the count survives new
     * instances of this class.
     */
    private static int debugFlagPayCount = 0;

    /**
     * Set by loginPlatform and read by sendLoginSuccessReq; while it is null a mapped login is
     * never sent for verification.
     */
    private GameULoginListener loginListener;
    /**
     * Keeps the permission-dependent init in onCreate to a single attempt per process.
     */
    private static boolean isInit = false;
    /**
     * Set by loginPlatform and cleared by initPlatform; loginRet continues to letUserLogin only
     * while it is true, so a login result before the game asks to log in just refreshes the cache.
     */
    private static boolean isGoLogin = false;
    /**
     * Set true by mapUserInfo after the login request is built, and cleared by every logout path;
     * with an unchanged open id it makes saveYYBRetData treat a new result as a token refresh
     * only.
     */
    private static boolean isLogin = false;
    /**
     * When true, initTencentYSDK also forwards onResume to YSDK for the activity it is given.
     */
    private static boolean isResumeContextNull;
    /**
     * Static and overwritten by the constructor, onCreate, initPlatform and loginPlatform; the
     * screen capturer, anti-addiction dialog and popup all use whichever activity was set last.
     */
    private static Activity activity;
    /**
     * Filled from YSDK's login record in sendLoginSuccessReq, then sent as login_type and passed
     * to each MidasPay.
     */
    private static String currentLoginPlatform = "";

    /**
     * Set to true when YSDK reports flag 3103.
     */
    private static boolean isRealNameShowing = false;
    /**
     * Open id of the last accepted login, starting empty; saveYYBRetData compares against it and
     * mapUserInfo uses it for the registration report.
     */
    private static String tencent_open_id = "";
    /**
     * Copied from the inherited switchAccountListener at the end of a successful initPlatform.
     */
    private static GameUSwitchAccountListener logoutListener;
    /**
     * Replaced on every payPlatform call, so onPaySuccess sends the deduct request for the most
     * recent order.
     */
    private static BaseTencentPay payMan;

    /**
     * Created in initTencentYSDK around iysdkCallBack, registered with YSDK and also given to each
     * MidasPay.
     */
    private static YSDKCallBack ysdkCallBack;
    /**
     * Built in sendLoginSuccessReq and handed to each new MidasPay; it stays null until a login
     * has been mapped.
     */
    public static GameUPlatformUser platformUser;

    /**
     * Runs posts on the UI thread; both the switch dialog timer and hideLoginSelectDialog use it,
     * so removeCallbacksAndMessages(null) cancels any of their pending posts.
     */
    private Handler mHandler;

    /**
     * Created lazily by showLoginSwitchDialog and set back to null when its timer dismisses it, so
     * the next call builds one for the current activity.
     */
    private LoginSwitchDialog loginSwitchDialog;
    /**
     * Created once with the first activity passed in and reused afterwards.
     */
    private LoginSelectDialog loginSelectDialog;


    /**
     * Reset to empty at the start of each payPlatform call, before pay_data is parsed.
     */
    private String payData = "";

    /**
     * 是否正在执行防沉迷
     */
    public static boolean mAntiAddictExecuteState = false;

    /**
     * Casts the context to Activity, so a non-Activity context throws ClassCastException here; the
     * handler is tied to the main looper whatever thread builds this object.
     */
    public TencentPlatformSDK(Context mContext) {
        super(mContext);

        activity = (Activity) mContext;

        mHandler = new Handler(Looper.getMainLooper());
    }

    public static void writeLog(String log) {
        LoggerU.i("[tencentsdk] ==> " + log);
    }

    /**
     * Requests all three permissions, with request code 0, when READ_PHONE_STATE is missing, or
     * when it is granted but external storage write is not; when both are granted it does nothing.
     */
    public void isPermissonOK(Activity activity) {
        if (!PermissionManager.getInstance(activity).lacksPermission(Manifest.permission.READ_PHONE_STATE)) {
            writeLog(">= 6.0 初始化");
            if (PermissionManager.getInstance(activity).lacksPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionManager.getInstance(activity).requestRealPermissions(activity, PERMISSIONS, 0);
            }
        } else {
            PermissionManager.getInstance(activity).requestRealPermissions(activity, PERMISSIONS, 0);
        }
    }


    /**
     * initTencentYSDK runs once unconditionally and, on the first call, again if the SDK level is
     * below M or READ_PHONE_STATE is granted. Each run builds a fresh YSDKCallBack and registers
     * its listeners again. isInit becomes true even when the permission is missing, so the
     * conditional run is not attempted on later calls.
     */
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {

        writeLog("onCreate !!!!! new activity：" + activity + ",this.activity:" + this.activity);
        // A null activity keeps the previous static one, yet the unconditional init below still
        // receives null.
        if (activity != null) {
            this.activity = activity;
            platformContext = activity;
        }
        initTencentYSDK(activity);

        if (activity != null && !isInit) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                writeLog("< 6.0 直接初始化");
                initTencentYSDK(activity);
            } else {
                if (!PermissionManager.getInstance(activity).lacksPermission(Manifest.permission.READ_PHONE_STATE)) {
                    writeLog(">= 6.0 初始化");
                    initTencentYSDK(activity);
                }
            }

            isInit = true;
        }
    }

    /**
     * 判断当前线程是否是UI线程
     * */
    public boolean isMainThread() {
        // The main looper compared with this thread's looper; on a thread with no looper
        // myLooper() is null, so the result is false.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Registers one YSDKCallBack as the user, crash-report and anti-addiction listener. Any
     * exception from YSDK is printed and swallowed, which skips every later step, including
     * initYSDKOtherModule.
     */
    private void initTencentYSDK(final Activity a) {
        writeLog("initTencentYSDK !!!!!  activity：" + a);

        ysdkCallBack = new YSDKCallBack(a, iysdkCallBack);
        try {
            // 设置登录回调监听
            YSDKApi.setUserListener(ysdkCallBack);
            // 设置系统回调监听
            YSDKApi.setBuglyListener(ysdkCallBack);

            // 设置防沉迷监听
            YSDKApi.setAntiAddictListener(ysdkCallBack);

            // 防沉迷未实名用户消息窗关闭回调，重新显示登录选择框
            YSDKApi.setAntiRegisterWindowCloseListener(new AntiRegisterWindowCloseListener() {
                @Override
                public void onWindowClose() {
                    writeLog("setAntiRegisterWindowCloseListener");
                    // Reopens the login choice with the activity captured when this init ran, not
                    // the current static one.
                    showLoginSelectDialog(a);
                }
            });

            // 关闭防沉迷 logcat
            YSDKApi.setAntiAddictLogEnable(false);
            if (isResumeContextNull) {
                YSDKApi.onResume(a);
            }

            // ================================ 初始化其他模块 =======================================
            initYSDKOtherModule();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * YSDK 其他模块的初始化
     */
    private void initYSDKOtherModule() {
        // 设置游戏内的自定义截图
        YSDKApi.setScreenCapturer(new IScreenImageCapturer() {
            // Copies the decor view's drawing cache and crops the status bar off the top, using
            // the visible frame's top as its height. For example, with a 1080x1920 display and a
            // 60 px status bar, it returns a 1080x1860 bitmap taken from rows 60 to 1919.
            @Override
            public Bitmap caputureImage() {
                Activity currentActivity = activity;
                View view = currentActivity.getWindow().getDecorView();
                view.setDrawingCacheEnabled(true);
                view.buildDrawingCache();

                Rect rect = new Rect();
                view.getWindowVisibleDisplayFrame(rect);
                int statusHeight = rect.top;

                WindowManager wm = currentActivity.getWindowManager();
                DisplayMetrics mDisplayMetrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(mDisplayMetrics);
                int width = mDisplayMetrics.widthPixels;
                int height = mDisplayMetrics.heightPixels;

                Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache(), 0, statusHeight, width,
                        height - statusHeight);
                // Releasing the cache right after copying keeps the view from holding a second
                // full-screen bitmap.
                view.destroyDrawingCache();
                view.setDrawingCacheEnabled(false);
                return bitmap;
            }
        });

        // 注册分享回调监听
        ShareApi.getInstance().regShareCallBack(new ShareCallBack() {
            @Override
            public void onSuccess(final ShareRet ret) {
                // Share results are only logged; nothing is reported to the game.
                Log.d("Share", "分享成功！  分享路径：" + ret.shareType.name() + " 透传信息：" + ret.extInfo);
            }

            @Override
            public void onError(final ShareRet ret) {
                Log.d("Share", "分享失败" + "  分享路径：" + ret.shareType.name() + " 错误码：" + ret.retCode + " 错误信息："
                        + ret.retMsg + " 透传信息：" + ret.extInfo);
            }

            @Override
            public void onCancel(final ShareRet ret) {
                Log.d("Share", "分享用户取消！  分享路径：" + ret.shareType.name() + " 透传信息：" + ret.extInfo);
            }
        });
    }

    @Override
    public void initPlatform(Context context, GameUInitListener listener) {
        // Casts to Activity, so a non-Activity context throws before any state is reset.
        activity = (Activity) context;

        isGoLogin = false;

        // Debug builds switch both the debug and sandbox flags on; a release build turns both off.
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        GameUSDKCheckList.isDebug = debuggable;
        GameUSDKCheckList.isSandbox = debuggable;

        LoggerU.setDebugLevel(Log.DEBUG);

        GameUParams gameUParams = GameUSDK.getInstance().getParams();
        if (gameUParams != null) {
            // YYB_DEBUG is optional; without it debugFlag keeps its previous value, which starts
            // at 0.
            if (gameUParams.contains("YYB_DEBUG")) {
                debugFlag = gameUParams.getInt("YYB_DEBUG");
                writeLog("debugFlag => " + debugFlag);
            }
        }
        writeLog("===== initPlatform ====== activity:" + activity);

        // Missing params give an empty app id, which takes the early return below.
        TencentConfig.GAME_QQ_APPID = gameUParams != null ? gameUParams.getString("GAME_QQ_APPID") : "";
        if (TextUtils.isEmpty(TencentConfig.GAME_QQ_APPID)) {
            LoggerU.e("GAME_QQ_APPID is NOT config! please check! ");
            // On this path the listener gets neither initSuccess nor a failure call, and
            // logoutListener is not set.
            return;
        }

        writeLog("ysdk init finish!,appid:" + TencentConfig.GAME_QQ_APPID);

        listener.initSuccess();
        logoutListener = switchAccountListener;

    }

    @Override
    public void loginPlatform(Context context, GameULoginListener listener) {
        writeLog("===== loginPlatform ======");

        // isLogin is cleared so the next YSDK login result is processed as new and goes on to
        // letUserLogin.
        this.loginListener = listener;
        activity = (Activity) context;

        // Asks YSDK for its stored login record; only a record with flag 0 yields QQ or WX.
        ePlatform platform = getPlatform();
        writeLog("loginPlatform ePlatform:" + platform.platformStr());
        isGoLogin = true;
        isLogin = false;

        if (platform == ePlatform.None) {//未登录过
            showLoginSelectDialog(activity);
        } else {//登录过，显示切换的对话框
            // The switch dialog's timer later maps the cached login data, so an existing session
            // logs in without user input.
            showLoginSwitchDialog(activity);
        }
        // In debug mode the prompt is shown in addition to the dialog; login is not blocked.
        if (1 == debugFlag) {
            PromptManager.getInstance().showPromptCannotLogin(context);
        }
    }

    @Override
    public void payPlatform(Context activity, GameUOrder order, String cpOrderId, String respExtData, GameUPayListener listener) {
        writeLog("===== payPlatform ======");

        writeLog("payPlatform resp ext data:" + respExtData);

        // respExtData is expected to be a JSON object with a pay_data string. Exceptions from
        // malformed text or a missing object are printed and leave payData empty.
        payData = "";
        try {
            JSONObject respData = JSON.parseObject(respExtData);
            payData = respData.getString("pay_data");
            writeLog("parse get payData:" + payData);
        } catch (com.alibaba.fastjson.JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Payment stops here, and the listener is told, when no pay_data value is available.
        if (TextUtils.isEmpty(payData)) {
            writeLog("支付参数 [payData] 异常");
            // Fails with code -1 before any MidasPay is created, so payMan keeps the previous
            // order's manager.
            listener.payFail(-1, "支付参数 [payData] 异常");
            return;
        }

        // The login data cached by saveYYBRetData; letUserLogout removes it.
        String data = DBUtil.getString(activity, "tencent_yyb", "tencent_yyb_data");

        // A new MidasPay each time; the casts are needed because these setters exist only on
        // MidasPay.
        payMan = new MidasPay(activity);
        ((MidasPay) payMan).setYSDKCallBack(ysdkCallBack);
        payMan.setPayListener(listener);
        payMan.setPlatformUser(platformUser);
        ((MidasPay) payMan).setMoid(cpOrderId);
        ((MidasPay) payMan).setYYBCachePaydata(data);
        ((MidasPay) payMan).setCurrentLoginPlatform(currentLoginPlatform);

        // Debug prompts cycle by call count: the first pay shows showPromptCannotPay, the second
        // the single-time prompt, the third the month prompt, and from the fourth on none, while
        // the count keeps rising.
        if (1 == debugFlag) {
            switch (debugFlagPayCount) {
                case 0: {
                    PromptManager.getInstance().showPromptCannotPay(activity);
                }
                break;
                case 1: {
                    PromptManager.getInstance().showPromptCannotPayWithSingleTime(activity);
                }
                break;
                case 2: {
                    PromptManager.getInstance().showPromptCannotPayWithMonth(activity);
                }
                break;
                default:
                    break;
            }
            debugFlagPayCount ++;
        }

        // The prompt does not stop the payment; pay_data is passed on as received.
        payMan.pay(order, payData);
    }

    @Override
    public void logout(Context context, GameULogoutListener listener) {
        // Reports success right after YSDKApi.logout() without waiting for YSDK; unlike
        // letUserLogout, it leaves the cached login data in place.
        super.logout(context, listener);
        isLogin = false;
        YSDKApi.logout();
        listener.logoutSuccess();
    }

    /**
     * Clears the cached login data, so mapUserInfo fails until a new login is saved, and ends the
     * anti-addiction session. It notifies no listener; the anti-addiction paths do that
     * themselves.
     */
    public void letUserLogout() {
        isLogin = false;

        YSDKApi.logout();
        DBUtil.remove(platformContext, "tencent_yyb", "tencent_yyb_data");

        YSDKApi.setAntiAddictGameEnd();

    }

    /**
     * 处理登录结果
     *
     * @return 是否登录成功
     */
    public boolean loginRet(UserLoginRet ret) {

        writeLog("tencent OnLoginNotify，flag:" + ret.flag);

        // Only flag 0 returns true; every other branch shows a toast, reports the flag through
        // postLoginFailEvent and falls through to return false. Flags 1004, 1005, 2000 and 2001 do
        // not call letUserLogout, so the YSDK session and cache are left in place.
        switch (ret.flag) {
            case 0: //登录成功
                // 保存登录信息
                boolean isOpenIdUpdate = saveYYBRetData(ret);

                writeLog("isGoLogin:" + isGoLogin + ",isOpenIdUpdate:" + isOpenIdUpdate);

                // saveYYBRetData has already stored the new tokens, so they are refreshed even
                // when the login flow is not continued.
                if (isGoLogin && isOpenIdUpdate) {
                    letUserLogin(ret);
                }

                // Called on every successful result, including repeats that only refresh the
                // token.
                YSDKApi.setAntiAddictGameStart();
                return true;
            case 1001:
                // 用户取消手Q授权
                showToastTips("用户取消授权，请重试");
                letUserLogout();
                postLoginFailEvent(ret.flag, "用户取消手Q授权");
                break;
            case 1002: // QQ登录失败, 设备信息未授权
                showToastTips("QQ登录失败，请授权【读取设备信息】权限后重试");
                letUserLogout();
                postLoginFailEvent(ret.flag, "QQ登录失败，未授权【读取设备信息】权限");
                break;
            case 1003:
                // 手QQ登录异常
                showToastTips("QQ登录异常(网络)，请重试");
                letUserLogout();
                postLoginFailEvent(ret.flag, "QQ登录异常(网络)");
                break;
            case 1004:
                // 手Q未安装
                showToastTips("手机未安装手Q，请安装后重试");
                postLoginFailEvent(ret.flag, "手机未安装手Q");
                break;
            case 1005:
                // 手QQ版本太低
                showToastTips("手机手Q版本太低，请升级后重试");
                postLoginFailEvent(ret.flag, "手机手Q版本太低");
                break;
            case 2000:
                // 手机未安装微信
                showToastTips("手机未安装微信，请安装后重试");
                postLoginFailEvent(ret.flag, "手机未安装微信");
                break;
            case 2001:
                // 手机微信版本太低
                showToastTips("手机微信版本太低，请升级后重试");
                postLoginFailEvent(ret.flag, "手机微信版本太低");
                break;
            case 2002:
                // 微信登录取消
                showToastTips("用户取消授权，请重试");
                letUserLogout();
                postLoginFailEvent(ret.flag, "用户取消微信授权");
                break;
            case 2003:
                // 微信登录被拒绝
                showToastTips("用户拒绝了授权，请重试");
                letUserLogout();
                postLoginFailEvent(ret.flag, "用户拒绝了授权");
                break;
            case 2004:
                // 微信登录失败, 设备信息未授权
                showToastTips("微信登录失败，请授权【设备信息】权限后重试");
                letUserLogout();
                postLoginFailEvent(ret.flag, "微信登录失败，未授权【设备信息】权限");
                break;
            case 3100:
                // 未登录或者登录已过期
                if (isLogin) {
                    showToastTips("您尚未登录或者登录已过期，请重试");
                }
                letUserLogout();
                postLoginFailEvent(ret.flag, "未登录或者登录已过期");
                break;
            case 3103:
                // 用户还未实名认证
                showToastTips("您的账号没有进行实名认证");
                // The select dialog is hidden before logout, so it does not stay under the
                // real-name window that YSDK shows.
                hideLoginSelectDialog();
                isRealNameShowing = true;
                letUserLogout();
                postLoginFailEvent(ret.flag, "账号没有进行实名认证");
                break;
            case 3101:
                // 用户未实名认证，需实名认证后重试
                showToastTips("您的账号没有进行实名认证，请实名认证后重试！");
                letUserLogout();
                postLoginFailEvent(ret.flag, "账号没有进行实名认证，需实名认证");
                break;
            default:
                // Unlisted flags get the same toast text as 3101, but the reported message is
                // 未知错误.
                showToastTips("您的账号没有进行实名认证，请实名认证后重试");
                letUserLogout();
                postLoginFailEvent(ret.flag, "未知错误");
                break;
        }

        return false;
    }

    /**
     * 登陆失败事件上报，目前是登录结果的错误码
     */
    private void postLoginFailEvent(int flag, String msg) {
        // The flag is sent as a decimal string, e.g. 1001 becomes "1001", under event id 6021.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("flag", "" + flag);
        hashMap.put("message", msg);

        EventManager.postEvent(6021, hashMap);
    }

    /**
     * 显示Toast提醒信息
     *
     * @param tips
     */
    private void showToastTips(String tips) {
        // Uses the inherited platformContext, which onCreate sets, not the static activity.
        CommonUtils.showToast(platformContext, tips);
    }


    /**
     * 登录成功后的处理流程
     */
    private void letUserLogin(UserLoginRet ret) {

        writeLog("letUserLogin ~ ");

        // Hiding is posted to the main handler, so the dialog closes after this method returns.
        hideLoginSelectDialog();

        if (ret == null) {
            // An empty result lets the platform check below run without a null dereference.
            ret = new UserLoginRet();
        }

        // A result without a QQ or WX platform counts as expired: the session and cache are
        // cleared and a failure is reported.
        if (ePlatform.getEnum(ret.platform) == ePlatform.None) {
            showToastTips("登录已失效，请重新登录");
            writeLog("letUserLogin() 登录已失效，请重新登录 ");
            letUserLogout();
            postLoginFailEvent(ret.flag, "登录已失效");
            return;
        }

        // The registered listener ignores every state change.
        ImmersiveIconApi.getInstance().regOnStateChangeListener(new OnStateChangeListener() {
            @Override
            public void onStateChange(final String key, final boolean show) {

            }
        });

        IconApi.getInstance().loadIcon();

        // The switch dialog's timer finishes the login by calling mapUserInfo with this activity.
        showLoginSwitchDialog(activity);
    }


    /**
     * 保存登录返回的数据
     *
     * @param ret
     * @return openid 有变化或尚未登录时返回 true
     */
    private boolean saveYYBRetData(UserLoginRet ret) {
        // Tokens are saved under fixed keys before the open id check, so the cache always holds
        // the latest result. appstyle is stored as a string and pagestyle as a number.
        String data = "";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("platform", "" + ret.platform);
            jsonObject.put("openkey", ret.getAccessToken());
            jsonObject.put("paytoken", ret.getPayToken());
            jsonObject.put("openid", ret.open_id);
            jsonObject.put("msg", ret.msg);
            jsonObject.put("pf", ret.pf);
            jsonObject.put("pfkey", ret.pf_key);
            jsonObject.put("appstyle", "4");
            jsonObject.put("pagestyle", 2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        data = jsonObject.toString();
        writeLog("saveYYBRetData ：" + data);

        DBUtil.setString(platformContext, "tencent_yyb", "tencent_yyb_data", data);

        // 判断两次的openid是否相等
        boolean isSameOpenId = tencent_open_id.equals(ret.open_id);

        LoggerU.d("last_open_id:" + tencent_open_id
                + ",new_open_id:" + ret.open_id);
        LoggerU.i("letUserLogin() ==> "
                + "isSame:" + isSameOpenId + ",isLogin:" + isLogin);

        // Example: last id "A" with isLogin true and new id "A" gives false; new id "B" gives true
        // and stores "B"; with isLogin false the result is true even for "A".
        if (isSameOpenId && isLogin) {
            // 已登录且 openid 未变化，只更新 token
            writeLog("letUserLogin() => last open_id 无变化，忽略登录，只更新token!");
            return false;
        } else {
            tencent_open_id = ret.open_id;
        }

        return true;
    }

    /**
     * 显示登录中dialog
     *
     * @param activity
     */
    private synchronized void showLoginSwitchDialog(final Activity activity) {
        // A null or destroyed activity returns before the timer is posted, so no login mapping
        // happens. The dialog is reused if present; the timer dismisses it after 1500 ms, nulls it
        // and then maps the cached user.
        writeLog("===== showLoginSwitchDialog() ===== ");
        if (activity == null || activity.isDestroyed()) {
            LoggerU.e("=== showLoginSwitchDialog activity is NULL! === ");
            return;
        }

        hideLoginSelectDialog();

        LoggerU.d("loginSwitchDialog 为空，初始化");

        if (loginSwitchDialog == null) {
            loginSwitchDialog = new LoginSwitchDialog(activity);

            // The callback refers to the field, not a local, so it acts on whichever dialog the
            // field holds when pressed.
            loginSwitchDialog.setLoginSwitchListn(new LoginSwitchDialog.DialogCallback() {
                @Override
                public void onSwitchAccount() {
                    loginSwitchDialog.dismiss();

                    if (mHandler != null) {
                        // Cancels the pending timer so mapUserInfo does not log in the old account
                        // after the user chose to switch.
                        mHandler.removeCallbacksAndMessages(null);
                    }

                    letUserLogout();
                    showLoginSelectDialog(activity);
                }

                @Override
                public void onDismiss() {
                    LoggerU.d("loginDialog dismiss()");
                }
            });
        }

        try {
            // The dialog is shown only when it exists and is not showing yet, so show() is not
            // called twice.
            boolean isLoginSwitchDialogHidden = loginSwitchDialog != null && !loginSwitchDialog.isShowing();
            if (isLoginSwitchDialogHidden) {
                loginSwitchDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LoggerU.e("show logining dialog error!");
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The dialog is only nulled if still showing; after onSwitchAccount it stays set
                // and is reused by the next call.
                boolean isLoginSwitchDialogShowing = loginSwitchDialog != null && loginSwitchDialog.isShowing();
                if (isLoginSwitchDialogShowing) {
                    loginSwitchDialog.dismiss();
                    loginSwitchDialog = null;
                }

                if (mHandler != null) {
                    // Clears any other posts still queued on mHandler before the user is mapped.
                    mHandler.removeCallbacksAndMessages(null);
                }

                mapUserInfo(activity);
            }
        }, 1500);

    }


    /**
     * 映射用户信息
     */
    private void mapUserInfo(final Context context) {
        // Reads the cached login data; if it is empty it toasts, reports flag 0 and returns with
        // isLogin unchanged. Otherwise it sends the login, sets isLogin and shows the YSDK icon on
        // the UI thread. A non-Activity context makes the cast throw, which is caught.
        writeLog("=====mapUserInfo()======");
        String data = DBUtil.getString(context, "tencent_yyb", "tencent_yyb_data");

        if (TextUtils.isEmpty(data)) {
            ToastUtil.toast(context, "获取用户信息失败，重新登录试试吧~");
            LoggerU.e("注意：mapUserInfo() 获取用户信息失败");
            postLoginFailEvent(0, "mapUserInfo() 获取用户信息失败");
            return;
        }
        LoggerU.e("测试回调，腾讯回调成功");

        // 登录
        sendLoginSuccessReq(data);

        isLogin = true;

        try {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IconApi.getInstance().showPopView(Gravity.TOP | Gravity.LEFT);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String register_open_id = DBUtil.getString(context, "tencent_yyb", "yyb_openid");

            // yyb_openid holds comma-joined open ids; an id not found in it is reported once and
            // appended, e.g. ",A" with id "B" becomes ",A,B".
            if (!register_open_id.contains(tencent_open_id)) { // 没上报过 注册
                GDTReportManager.getInstance(context).reportGDTRegisterData(tencent_open_id);
                register_open_id = register_open_id + "," + tencent_open_id;
                DBUtil.setString(context, "tencent_yyb", "yyb_openid", register_open_id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 发送登录成功请求
     *
     * @param data
     */
    private void sendLoginSuccessReq(String data) {
        // Recorded from YSDK's login record even when no listener is set, so a later payment still
        // gets the platform.
        currentLoginPlatform = getPlatform().platformStr();

        if (loginListener != null) {
            writeLog("sendLoginSuccessReq() , currentLoginPlatform:" + currentLoginPlatform
                    + ", cacheYYBData:" + data);

            String ptoken = "", puid = "";
            try {
                org.json.JSONObject jsonObject = new org.json.JSONObject(data);

                // A parse failure leaves ptoken and puid as empty strings, and verification still
                // runs with them.
                ptoken = jsonObject.optString("openkey");
                puid = jsonObject.optString("openid");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                platformUser = new GameUPlatformUser(platformContext);
                platformUser.setPtoken(ptoken); //ptoken
                platformUser.setPuid(puid); //puid
                platformUser.setPuname("");

                // pdata looks like {"login_type":"<platform>","yyb_data":"<cached JSON>"}; the
                // cached JSON is nested as a string, not as an object.
                org.json.JSONObject jsonObject = new org.json.JSONObject();
                jsonObject.put("login_type", "" + currentLoginPlatform);
                jsonObject.put("yyb_data", "" + data);
                platformUser.setPdata(jsonObject.toString());//pdata 登录验证时传递的扩展信息

                // 同时作为支付的扩展参数
                payExtData = jsonObject.toString();
                writeLog("set payExtData:" + payExtData);

                loginVerifyToken(platformContext, platformUser, loginListener);//登录验证
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 获取当前登录的渠道为qq或wx
     *
     * @return
     */
    private ePlatform getPlatform() {
        // Fills an empty UserLoginRet from YSDK's stored record; any flag other than 0 means no
        // usable login, so None is returned.
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        writeLog("=== getPlatform():\n" + ret.toString());
        if (ret.flag == 0) {
            return ePlatform.getEnum(ret.platform);
        }
        return ePlatform.None;
    }

    /**
     * 显示登陆选择dialog
     */
    private synchronized void showLoginSelectDialog(final Activity activity) {
        // The dialog is built with the first activity passed, and later calls reuse it even if a
        // different activity is given. The select callback starts a YSDK login: type 1 for QQ, any
        // other value for WX.
        writeLog("===== showLoginSelectDialog() ===== ");
        if (loginSelectDialog == null) {
            loginSelectDialog = new LoginSelectDialog(activity);
            loginSelectDialog.setLoginSelectListn(new LoginSelectDialog.DialogCallback() {
                @Override
                public void onLogin(int type) {
                    if (type == 1) {
                        YSDKApi.login(ePlatform.QQ);
                    } else {
                        YSDKApi.login(ePlatform.WX);
                    }
                }

                @Override
                public void onDismiss() {
                }
            });

        }
        if (loginSelectDialog != null) {
            loginSelectDialog.show();
        }
    }

    public synchronized void hideLoginSelectDialog() {
        // Posting to the main handler lets callers on any thread hide the dialog; the dismiss runs
        // later and a UI exception is only printed.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isLoginSelectDialogShowing = loginSelectDialog != null && loginSelectDialog.isShowing();
                    if (isLoginSelectDialogShowing)
                        loginSelectDialog.dismiss();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * YSDK 登录、支付、防沉迷回调
     */
    public IYSDKCallBack iysdkCallBack = new IYSDKCallBack() {
        @Override
        public void onLoginSuccess(UserLoginRet userLoginRet) {
            // Instance field initialized during construction, so it already exists when onCreate
            // passes it to YSDKCallBack.
            writeLog("iysdkCallBack onLoginSuccess(),isGoLogin:" + isGoLogin + "\n,ret:" + userLoginRet.toString());
            TencentPlatformSDK.this.loginRet(userLoginRet);
        }

        @Override
        public void onLogout(String errorMsg) {
            // YSDK logout notices are acted on only when a login was requested and has completed;
            // otherwise they are ignored.
            if (isGoLogin && isLogin) { // 已处于登录状态时执行登出
                letUserLogout();
            }
        }

        @Override
        public void onPaySuccess(PayRet payRet) {
            // The channel is stored before the deduct request so that the request can read the
            // updated value.
            if (payRet != null) {
                writeLog("onPaySuccess:" + payRet.payChannel);

                // 更新支付渠道
                MidasPay.payChannel = String.valueOf(payRet.payChannel);
            }

            // 游戏消耗掉道具
            if (payMan instanceof MidasPay) {

                ((MidasPay) payMan)._payOfDeductRequest(platformContext);

            } else {
                writeLog("tencent onPaySuccess but pay request be ignore! payMan:" + payMan);
            }

            // Both pay reports are sent whether or not the deduct request ran.
            GDTReportManager.getInstance(platformContext).reportGDTPayNumData();
            GDTReportManager.getInstance(platformContext).reportGDTPayData();

        }

        @Override
        public void onPayFail(String errorMsg) {
            // Failures are only logged; the pay listener is not called from here.
            writeLog("onPayFail:" + errorMsg);
        }

        @Override
        public void onExecuteInstruction(AntiAddictRet antiAddictRet) {
            executeInstruction(antiAddictRet);
        }
    };

    @Override
    public void reportData(GameUGameData data) {
        super.reportData(data);
        writeLog("start reportData" + data.toString());

        // Only data types 1002, 1003 and 1004 are forwarded to YSDK; other types are logged and
        // dropped.
        if (data.getDataType() == 1003
                || data.getDataType() == 1002
                || data.getDataType() == 1004) {
            if (1 == debugFlag) {
                PromptManager.getInstance().showPromptAntiAddiction(platformContext);
            }

            // Times may arrive as decimals; the part before the dot is used, e.g. "1234.56" gives
            // 1234. Empty, null or unparsable text leaves 0.
            long roleCTime = 0;
            String roleCTimeStr = data.getRoleCTime();
            if (roleCTimeStr != null && !roleCTimeStr.isEmpty()) {
                try {
                    if (roleCTimeStr.contains(".")) {
                        roleCTime = Long.parseLong( roleCTimeStr.split("\\.")[0]);
                    } else {
                        roleCTime = Long.parseLong(roleCTimeStr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            long roleLevelMTime = 0;
            String roleLevelMTimeStr = data.getRoleLevelMTime();
            if (roleLevelMTimeStr != null && !roleLevelMTimeStr.isEmpty()) {
                try {
                    if (roleLevelMTimeStr.contains(".")) {
                        roleLevelMTime = Long.parseLong( roleLevelMTimeStr.split("\\.")[0]);
                    } else {
                        roleLevelMTime = Long.parseLong(roleLevelMTimeStr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Passes the role's zone, id, name, level and both parsed times to YSDK, with null as
            // the last argument.
            YSDKApi.reportGameRoleInfo(data.getZoneId(),
                    data.getZoneName(),
                    data.getRoleId(),
                    data.getRoleName(),
                    roleCTime,
                    data.getRoleLevel(),
                    roleLevelMTime,
                    null);
        } else {
            writeLog("data type :" + data.getDataType() + ",ignore!");
        }

    }

    /**
     * Feature names passed to the immersive icon, matched to gotoType 1, 2 and 3 below.
     */
    private static final String FEATURE_NAME_BBS = "bbs";//个人中心
    private static final String FEATURE_NAME_VPLAYER = "vplayer"; //视频播放器页面
    private static final String FEATURE_NAME_TRANSFORM = "transform"; //帐号转正

    @Override
    public void performFeature(int gotoType, GameUGoPageListener listener){
        // Values other than 1, 2 and 3 are logged and nothing opens.
        super.performFeature(gotoType, listener);
        LoggerU.e("performFeature 支持类型：" + gotoType);

        /*
         1: 个人中心   bbs
         2: 视频播放器 vplayer
         3: 帐号转正   transform
         */

        if (gotoType == 1) {//个人中心
            ImmersiveIconApi.getInstance().performFeature(FEATURE_NAME_BBS);
        } else if (gotoType == 2){//视频播放器
            ImmersiveIconApi.getInstance().performFeature(FEATURE_NAME_VPLAYER);
        } else if (gotoType == 3) { //帐号转正
            ImmersiveIconApi.getInstance().performFeature(FEATURE_NAME_TRANSFORM);
        }else {
            LoggerU.e("performFeature 暂不支持类型：" + gotoType);
        }
    }

    @Override
    public void exit(final Context context, GameUExitListener listener) {
        super.exit(context, listener);
        // Exit confirmation goes through the inherited showExitDialog, which gets the same
        // listener.
        showExitDialog(context, listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        writeLog("onActivityResult~ requestCode" + requestCode + ",resultCode:" + resultCode);
        // YSDK needs the activity results to complete flows such as login authorization.
        YSDKApi.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 执行防沉迷
     *
     * @param antiAddictRet
     */
    public void executeInstruction(AntiAddictRet antiAddictRet) {
        // Types 1 and 2 open a native dialog and type 3 a web popup; other types are ignored.
        // While mAntiAddictExecuteState is set, new instructions are dropped rather than queued
        // and are not reported to YSDK.
        writeLog("executeInstruction:" + antiAddictRet.type + ", msg:" + antiAddictRet.msg);
        switch (antiAddictRet.type) {
            case 1:
            case 2: {

                //防沉迷提示弹窗
                if (!mAntiAddictExecuteState) {
                    mAntiAddictExecuteState = true;
                    showTencentFCMDialog(activity, antiAddictRet);
                    // Reported with the current time right after the show call, even when showing
                    // bailed out and reset the flag.
                    YSDKApi.reportAntiAddictExecute(antiAddictRet, System.currentTimeMillis());
                }
            }
            break;
            case 3: {

                // 防沉迷网页弹窗
                if (!mAntiAddictExecuteState) {
                    mAntiAddictExecuteState = true;
                    showPopupWindow(antiAddictRet);
                    YSDKApi.reportAntiAddictExecute(antiAddictRet, System.currentTimeMillis());

                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * @param context
     * @param antiAddictRet 防沉迷指令
     */
    protected void showTencentFCMDialog(Context context, final AntiAddictRet antiAddictRet) {
        // The dialog is shown before its text and buttons are set, then made non-cancelable. The
        // "我知道了" button dismisses it and, for modal 1, logs the user out and notifies
        // switchAccountListener before clearing the state flag.
        try {
            // Only a live Activity can host the dialog. Any other context quietly skips the
            // instruction and clears the state flag.
            if (!(context instanceof Activity) || !isValidActivity((Activity) context)) {
                mAntiAddictExecuteState = false;
                return;
            }
            final GameUSDKCommonDialog dialog = new GameUSDKCommonDialog(context);
            dialog.show();
            dialog.setTitle(antiAddictRet.title);
            dialog.setMessage(antiAddictRet.content);
            dialog.setButton2("我知道了", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    if (antiAddictRet.modal == 1) {
                        letUserLogout();

                        if (switchAccountListener != null) {
                            switchAccountListener.logoutSuccess();
                        }
                    }

                    mAntiAddictExecuteState = false;
                }
            });
            dialog.setButton1("", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Without a cancel, only the buttons can dismiss the dialog.
            dialog.setCancelable(false);
        } catch (Exception e) {
            mAntiAddictExecuteState = false;
            e.printStackTrace();
        }
    }

    /**
     * Inflates the popup layout by resource name and loads the instruction's URL with JavaScript
     * enabled; the WebViewClient keeps links inside the view. The fixed size is 1000x1000 px, and
     * taps outside the window do not dismiss it.
     */
    private void showPopupWindow(final AntiAddictRet antiAddictRet) {
        // modal 为 1 时关闭弹窗后需要让用户登出
        final int modal = antiAddictRet.modal;
        int layoutId = ResUtil.layout(activity, "pop_window_web_layout");
        View popupView = LayoutInflater.from(activity).inflate(layoutId, null, false);
        WebView webview = popupView.findViewById(ResUtil.view(popupView.getContext(), "pop_window_webview"));
        Button popupClose = popupView.findViewById(ResUtil.view(popupView.getContext(), "pop_window_close"));

        // 弹窗显示url
        final WebSettings setting = webview.getSettings();
        setting.setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(antiAddictRet.url);

        final PopupWindow popupWindow = new PopupWindow(popupView, 1000, 1000);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        // A background drawable is set on the PopupWindow.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // As on the dialog path, this logout notifies switchAccountListener.
                if (modal == 1) {
                    letUserLogout();

                    if (switchAccountListener != null) {
                        switchAccountListener.logoutSuccess();
                    }
                }
                // The state flag is cleared only when the close button is pressed, so another
                // instruction can be shown after that.
                popupWindow.dismiss();
                mAntiAddictExecuteState = false;
            }
        });
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
    }
}
