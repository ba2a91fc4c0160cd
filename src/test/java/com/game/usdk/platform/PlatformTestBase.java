/*
 * Shared Robolectric setup for the plug-in tests. Each test gets a new Activity, a started
 * SdkServerStub and a new TencentPlatformSDK, and static fields on YSDKApi, TencentPlatformSDK and
 * GDTReportManager are reset first. Helpers click and read views by name through ResUtil, wait for
 * asynchronous results while pumping the main looper, filter Robolectric's captured log lines, and
 * patch the loaded settings by reflection.
 */
package com.game.usdk.platform;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.game.usdk.GameUSDK;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.model.GameUParams;
import com.game.usdk.model.GameUPlatformUser;
import com.game.usdk.platform.third.GDTReportManager;
import com.game.usdk.stub.SdkServerStub;
import com.game.usdk.xutils.tools.utils.ResUtil;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A game's Activity with the plug-in joined as a game joins it, and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class PlatformTestBase {

    protected Activity activity;
    protected TencentPlatformSDK sdk;
    protected SdkServerStub server;
    /** what the game's listeners were told */
    protected final List<String> calls = new CopyOnWriteArrayList<>();

    /**
     * Records login results as login:puid or loginFail:code; loginQQ and the tests count and
     * compare these entries.
     */
    protected final GameULoginListener loginListener = new GameULoginListener() {
        @Override
        public void loginSuccess(GameUPlatformUser user) {
            calls.add("login:" + user.getPuid());
        }

        @Override
        public void loginFail(int code, String msg) {
            calls.add("loginFail:" + code);
        }
    };

    /**
     * Static fields keep their values from one test to the next, so they are reset before the SDK
     * is built. GameUSDK is initialised with the activity before TencentPlatformSDK is created.
     */
    @Before
    public void startGame() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameUSDK.getInstance().init(activity);
        server = SdkServerStub.start();
        YSDKApi.logout();
        YSDKApi.rechargePays = false;
        TencentPlatformSDK.mAntiAddictExecuteState = false;
        TencentPlatformSDK.debugFlag = 0;
        GDTReportManager.isGDTInit = false;
        sdk = new TencentPlatformSDK(activity);
        sdk.onCreate(activity, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void init() {
        sdk.initPlatform(activity, new GameUInitListener() {
            @Override
            public void initSuccess() {
                calls.add("init");
            }
        });
    }

    /** init, login, pick QQ, and wait for the verified user; gives the openid */
    protected String loginQQ() throws Exception {
        // before is read after init has added "init", so the wait below ends on the login callback
        // itself.
        init();
        final int before = calls.size();
        sdk.loginPlatform(activity, loginListener);
        click(ShadowDialog.getLatestDialog(), "gameusdk_login_qq");
        // Advances the main looper clock by 1.5 s, so the step posted after the gameusdk_login_qq
        // click can run.
        shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return calls.size() > before;
            }
        });
        return loginRecord().open_id;
    }

    protected static UserLoginRet loginRecord() {
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        return ret;
    }

    protected void click(Dialog dialog, String viewName) {
        dialog.findViewById(ResUtil.view(activity, viewName)).performClick();
    }

    protected String text(Dialog dialog, String viewName) {
        return ((TextView) dialog.findViewById(ResUtil.view(activity, viewName))).getText().toString();
    }

    /**
     * Polls for up to 10 s, idling the main looper on each pass so posted callbacks run, and fails
     * with "timed out" after the deadline. A condition that is already true returns at once
     * without idling.
     */
    protected static void waitUntil(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** SDK log lines holding the text */
    protected static List<String> logs(String text) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                lines.add(item.msg);
            }
        }
        return lines;
    }

    /** changes one key of the settings that GameUSDK read */
    protected static void setting(String key, String value) throws Exception {
        // Writes into the private properties of the params GameUSDK holds; only reads made after
        // this call see the change.
        Field field = GameUParams.class.getDeclaredField("properties");
        field.setAccessible(true);
        ((Properties) field.get(GameUSDK.getInstance().getParams())).setProperty(key, value);
    }
}
