/*
 * Robolectric tests of the plug-in's init, login, verify, logout, role reporting, feature pages,
 * exit and YSDK callbacks. Tests call the SDK's public methods, click dialog views or call
 * YSDKApi.userListener directly. They then check listener calls, the login requests the server
 * recorded, log lines, toasts and the login record, where a nonzero flag means logged out.
 */
package com.game.usdk.platform;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.game.usdk.GameUSDKCheckList;
import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUPlatformUser;
import com.game.usdk.xutils.tools.utils.DBUtil;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.immersiveicon.ImmersiveIconApi;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.WakeupRet;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TencentPlatformSDKTest extends PlatformTestBase {

    @Test
    public void initSucceedsWithShippedSettingsAndStopsWithoutQQAppId() throws Exception {
        // The shipped settings give one initSuccess and leave sandbox off. With GAME_QQ_APPID
        // empty, a second init logs the missing key and does not call initSuccess again.
        init();
        assertEquals(Arrays.asList("init"), calls);
        assertFalse(GameUSDKCheckList.isSandbox);

        setting("GAME_QQ_APPID", "");
        init();
        assertEquals(Arrays.asList("init"), calls);
        assertEquals(1, logs("GAME_QQ_APPID is NOT config").size());
    }

    @Test
    public void qqLoginGoesThroughSwitchDialogToVerifiedUserAndReportsOpenIdOnce() throws Exception {
        init();
        sdk.loginPlatform(activity, loginListener);
        // The first login shows LoginSelectDialog. Clicking gameusdk_login_qq replaces it with
        // LoginSwitchDialog, and nothing is sent to the server until the 1.5 s delay passes.
        Dialog select = ShadowDialog.getLatestDialog();
        assertTrue(select instanceof LoginSelectDialog && select.isShowing());

        click(select, "gameusdk_login_qq");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginSwitchDialog);
        assertFalse(select.isShowing());
        assertTrue(server.loginRequests.isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
        waitUntil(loggedIn(1));
        String openId = loginRecord().open_id;
        // calls.get(0) is "init", so the login entry is at index 1. The server receives the openid
        // as puid and a pdata that names the login type.
        assertEquals("login:" + openId, calls.get(1));
        assertEquals(openId, server.loginRequests.get(0).get("puid"));
        assertTrue(server.loginRequests.get(0).get("pdata").contains("\"login_type\":\"qq\""));

        // a second login goes straight to the switch dialog; the openid is not reported again
        sdk.loginPlatform(activity, loginListener);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginSwitchDialog);
        shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
        waitUntil(loggedIn(2));
        assertEquals(1, logs("reportGDTRegisterData:false:" + openId).size());
    }

    /**
     * Counts the "init" entry added by init, so a count of times logins means times + 1 entries.
     * In a test that skips init, loggedIn(0) waits for the first entry.
     */
    private Callable<Boolean> loggedIn(final int times) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return calls.size() == times + 1;
            }
        };
    }

    @Test
    public void failingYsdkFlagsToastLogOutAndPostEvent() throws Exception {
        loginQQ();
        // Flag 1001 shows its toast, clears the stored tencent_yyb_data, logs the user out and
        // logs event 6021 once. An unlisted flag such as 9999 still logs 6021, with the
        // unknown-error text.
        UserLoginRet cancelled = new UserLoginRet();
        cancelled.flag = 1001;
        YSDKApi.userListener.OnLoginNotify(cancelled);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("用户取消授权，请重试", ShadowToast.getTextOfLatestToast());
        assertEquals("", DBUtil.getString(activity, "tencent_yyb", "tencent_yyb_data"));
        assertNotEquals(0, loginRecord().flag);
        assertEquals(1, logs("[event] 6021").size());

        UserLoginRet unknown = new UserLoginRet();
        unknown.flag = 9999;
        YSDKApi.userListener.OnLoginNotify(unknown);
        assertTrue(logs("[event] 6021").get(1).contains("未知错误"));
    }

    @Test
    public void verifyFailuresReachTheLoginListener() throws Exception {
        // A user with a puid but no token fails with code 5. With the server stopped and a token
        // set, the request fails with -1.
        GameUPlatformUser user = new GameUPlatformUser(activity);
        user.setPuid("openid");
        sdk.loginVerifyToken(activity, user, loginListener);
        waitUntil(loggedIn(0));
        assertEquals("loginFail:5", calls.get(0));

        server.stop();
        user.setPtoken("token");
        sdk.loginVerifyToken(activity, user, loginListener);
        waitUntil(loggedIn(1));
        assertEquals("loginFail:-1", calls.get(1));
    }

    @Test
    public void switchAccountLogsOutAndShowsSelectDialogWithoutVerify() throws Exception {
        loginQQ();
        // A second login shows the switch dialog. Choosing switch account logs the user out and
        // brings back LoginSelectDialog within 3 s, with no new login request.
        sdk.loginPlatform(activity, loginListener);
        click(ShadowDialog.getLatestDialog(), "gameusdk_login_switch_account");
        shadowOf(Looper.getMainLooper()).idleFor(3000, TimeUnit.MILLISECONDS);
        Dialog select = ShadowDialog.getLatestDialog();
        assertTrue(select instanceof LoginSelectDialog && select.isShowing());
        assertNotEquals(0, loginRecord().flag);
        assertEquals(1, server.loginRequests.size());
    }

    @Test
    public void logoutLogsOutOfYsdkAndTellsTheGame() throws Exception {
        loginQQ();
        sdk.logout(activity, new GameULogoutListener() {
            @Override
            public void logoutSuccess() {
                calls.add("logout");
            }
        });
        // The last call is checked without waiting, so logoutSuccess must run before logout
        // returns.
        assertEquals("logout", calls.get(calls.size() - 1));
        assertNotEquals(0, loginRecord().flag);
    }

    @Test
    public void roleTypesReachYsdkWithParsedTimesOthersAreOnlyLogged() {
        // lastRoleInfo is cleared first, so a null after type 1001 shows that nothing reached
        // YSDK.
        YSDKApi.lastRoleInfo = null;
        GameUGameData data = new GameUGameData();
        data.setDataType(1001);
        sdk.reportData(data);
        assertNull(YSDKApi.lastRoleInfo);

        // Type 1003 reaches YSDK: "1700000000.5" becomes 1700000000, the unparseable "soon"
        // becomes 0 and level 7 becomes 7L, while the other slots stay null.
        data.setDataType(1003);
        data.setRoleId("r1");
        data.setRoleLevel(7);
        data.setRoleCTime("1700000000.5");
        data.setRoleLevelMTime("soon");
        sdk.reportData(data);
        assertEquals(Arrays.asList(null, null, "r1", null, 1700000000L, 7L, 0L), Arrays.asList(YSDKApi.lastRoleInfo));
    }

    @Test
    public void featurePagesOpenYsdkPages() {
        String[] pages = {"bbs", "vplayer", "transform"};
        // Types 1 to 3 map in order to bbs, vplayer and transform. Type 4 only logs and leaves the
        // last page unchanged.
        for (int type = 1; type <= 3; type++) {
            sdk.performFeature(type, null);
            assertEquals(pages[type - 1], ImmersiveIconApi.getInstance().lastFeature);
        }
        sdk.performFeature(4, null);
        assertEquals("transform", ImmersiveIconApi.getInstance().lastFeature);
        assertEquals(1, logs("performFeature 暂不支持类型：4").size());
    }

    @Test
    public void exitDialogTellsTheListenerOnlyOnConfirm() {
        GameUExitListener listener = new GameUExitListener() {
            @Override
            public void exitSuccess() {
                calls.add("exit");
            }
        };
        // button1 closes the exit dialog without telling the listener, while button2 calls
        // exitSuccess.
        sdk.exit(activity, listener);
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog, "gameusdk_dialog_button1");
        assertFalse(dialog.isShowing());
        assertTrue(calls.isEmpty());

        sdk.exit(activity, listener);
        click(ShadowDialog.getLatestDialog(), "gameusdk_dialog_button2");
        assertEquals(Arrays.asList("exit"), calls);
    }

    @Test
    public void ysdkSideReachesThePlugin() throws Exception {
        // onActivityResult passes the result code through to YSDKApi.
        sdk.onActivityResult(10, 20, null);
        assertEquals(20, YSDKApi.lastActivityResult[1]);

        // The captured screen is as tall as the display height minus the top offset of the visible
        // frame.
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        Bitmap screen = YSDKApi.screenCapturer.caputureImage();
        assertEquals(metrics.heightPixels - frame.top, screen.getHeight());

        // Wakeup flag 3303 shows an AlertDialog and logs the user out. After a new login, flag
        // 3301 logs the user out and clears the stored tencent_yyb_data.
        loginQQ();
        WakeupRet wakeup = new WakeupRet();
        wakeup.flag = 3303;
        YSDKApi.userListener.OnWakeupNotify(wakeup);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNotEquals(0, loginRecord().flag);

        loginQQ();
        wakeup.flag = 3301;
        YSDKApi.userListener.OnWakeupNotify(wakeup);
        assertNotEquals(0, loginRecord().flag);
        assertEquals("", DBUtil.getString(activity, "tencent_yyb", "tencent_yyb_data"));
    }
}
