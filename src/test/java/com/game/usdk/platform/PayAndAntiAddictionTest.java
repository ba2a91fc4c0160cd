/*
 * Robolectric tests of the platform SDK's pay flow, pay notices, anti-addiction instructions,
 * debug prompts, GDT reporting and permission requests. Most tests log in through loginQQ first.
 * They then drive the SDK by clicking dialog views or by calling the listeners the SDK registered
 * on YSDKApi. Results are checked against listener calls, log lines, dialogs, YSDKApi fields and
 * the deduct requests the server recorded, and asynchronous steps are awaited with waitUntil.
 */
package com.game.usdk.platform;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.widget.PopupWindow;

import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.listener.GameUSwitchAccountListener;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.platform.pay.MidasPay;
import com.game.usdk.platform.third.GDTReportManager;
import com.game.usdk.platform.third.PromptManager;
import com.game.usdk.weidget.GameUSDKCommonDialog;
import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayAndAntiAddictionTest extends PlatformTestBase {

    /**
     * Records each pay failure as payFail:code:msg, so tests can compare the last entry in calls.
     */
    private final GameUPayListener payListener = new GameUPayListener() {
        @Override
        public void payFail(int code, String msg) {
            calls.add("payFail:" + code + ":" + msg);
        }
    };

    /**
     * Builds the ext JSON the pay step reads: the pay data object is URL-encoded and nested as the
     * pay_data string. For example, pay("1","4.5") sends balance 1, diff_money 4.5 and amount 6.
     * Returns the latest shown dialog.
     */
    private Dialog pay(String balance, String diffMoney) throws Exception {
        String payData = URLEncoder.encode("{\"balance\":" + balance + ",\"diff_money\":" + diffMoney + ",\"amount\":6}", "UTF-8");
        sdk.payPlatform(activity, new GameUOrder(), "order-1", "{\"pay_data\":\"" + payData + "\"}", payListener);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Condition for waitUntil that is true only while exactly count deduct requests have reached
     * the server.
     */
    private Callable<Boolean> deducts(final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.deductRequests.size() == count;
            }
        };
    }

    @Test
    public void payWithEnoughBalanceSendsADeductTheServerAccepts() throws Exception {
        loginQQ();
        Dialog dialog = pay("10", "0");
        // Balance 10 with no shortfall shows the sufficient-balance message, and button2 confirms.
        assertTrue(text(dialog, "gameusdk_dialog_message").contains("余额足够"));
        click(dialog, "gameusdk_dialog_button2");
        // The deduct request and its success log line are awaited rather than asserted at once,
        // because they arrive after the click returns.
        waitUntil(deducts(1));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return logs("_payOfDeductRequest(), onSuccess").size() == 1;
            }
        });
        // Amount 6 from the pay data reaches the server as "6.0".
        assertEquals("order-1", server.deductRequests.get(0).get("order_id"));
        assertEquals("6.0", server.deductRequests.get(0).get("amt"));
    }

    @Test
    public void payBranchesOnShortfallPaidRechargeCancelAndMissingPayData() throws Exception {
        loginQQ();
        // Balance 1 with a 4.5 shortfall asks for a recharge. Confirming calls the recharge with
        // "4" as its amount argument and a PNG image, logs event 6043 and sends no deduct while
        // rechargePays is false.
        Dialog dialog = pay("1", "4.5");
        assertTrue(text(dialog, "gameusdk_dialog_message").contains("需要充值：4.5元"));
        click(dialog, "gameusdk_dialog_button2");
        assertEquals("4", YSDKApi.lastRecharge[1]);
        byte[] png = (byte[]) YSDKApi.lastRecharge[2];
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        assertEquals(1, logs("[event] 6043").size());
        assertTrue(server.deductRequests.isEmpty());

        // With rechargePays set, the recharge completes: the pay channel is stored in MidasPay,
        // event 6042 is logged and exactly one deduct follows.
        YSDKApi.rechargePays = true;
        click(pay("1", "4"), "gameusdk_dialog_button2");
        assertEquals(String.valueOf(YSDKApi.PAY_CHANNEL), MidasPay.payChannel);
        assertEquals(1, logs("[event] 6042").size());
        waitUntil(deducts(1));

        // button1 cancels, which fails the pay with code -1.
        click(pay("10", "0"), "gameusdk_dialog_button1");
        assertEquals("payFail:-1:取消支付", calls.get(calls.size() - 1));

        // Unparseable ext and JSON without pay_data both fail at once with the same message and
        // open no dialog. calls.remove pops each failure, so the next pass of the loop checks its
        // own.
        int shown = ShadowDialog.getShownDialogs().size();
        for (String ext : new String[]{"not json", "{}"}) {
            sdk.payPlatform(activity, new GameUOrder(), "order-2", ext, payListener);
            assertEquals("payFail:-1:支付参数 [payData] 异常", calls.remove(calls.size() - 1));
        }
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void payNoticesPostEventsByStateAndLogOutOnExpiredLogin() throws Exception {
        loginQQ();
        // The user listener the SDK registered also takes pay notices, so it is cast to
        // PayListener.
        PayListener ysdk = (PayListener) YSDKApi.userListener;
        // Each pair is {ret, state}, and the state goes into both payState and flag. The expected
        // list below maps the pairs in order, for example {0,0} to 6042 and {0,1} to 6044, and
        // none of them logs the user out.
        int[][] retAndState = {{0, 0}, {0, -1}, {0, 2}, {0, 1}, {0, 9}, {1, 4001}, {1, 4002}};
        for (int[] notice : retAndState) {
            PayRet ret = new PayRet();
            ret.ret = notice[0];
            ret.payState = notice[1];
            ret.flag = notice[1];
            ysdk.OnPayNotify(ret);
        }
        assertEquals(Arrays.asList("6042", "6043", "6043", "6044", "6043", "6044", "6043"), eventIds("[event] 604"));
        assertEquals(0, loginRecord().flag);

        // ret 1 with flag 3100 shows the expired-login toast once the main looper runs, and it
        // logs the user out.
        PayRet expired = new PayRet();
        expired.ret = 1;
        expired.flag = 3100;
        ysdk.OnPayNotify(expired);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("登录态过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertNotEquals(0, loginRecord().flag);
    }

    /**
     * Takes the four-digit id that follows the 8 characters of "[event] " in each matching line.
     * For example, "[event] 6043 ..." gives "6043".
     */
    private static List<String> eventIds(String prefix) {
        List<String> ids = new ArrayList<>();
        for (String line : logs(prefix)) {
            ids.add(line.substring(8, 12));
        }
        return ids;
    }

    /**
     * Every instruction gets the same title, content and url; the tests vary only ret, type and
     * modal.
     */
    private static AntiAddictRet instruction(int ret, int type, int modal) {
        AntiAddictRet instruction = new AntiAddictRet();
        instruction.ret = ret;
        instruction.type = type;
        instruction.modal = modal;
        instruction.title = "健康游戏提示";
        instruction.content = "今日游戏时间已用完";
        instruction.url = "https://anti-addiction.invalid/notice";
        return instruction;
    }

    @Test
    public void antiAddictionInstructionsShowOneAtATime() throws Exception {
        loginQQ();
        // Type 1 shows a dialog with the title and content, and the instruction is passed to
        // YSDKApi as executed.
        AntiAddictRet tip = instruction(0, 1, 0);
        YSDKApi.antiAddictListener.onTimeLimitNotify(tip);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("健康游戏提示", text(dialog, "gameusdk_dialog_title"));
        assertEquals("今日游戏时间已用完", text(dialog, "gameusdk_dialog_message"));
        assertSame(tip, YSDKApi.lastAntiAddictExecute);

        // While that dialog is showing, a new instruction is not executed.
        YSDKApi.antiAddictListener.onLoginLimitNotify(instruction(0, 3, 0));
        assertSame(tip, YSDKApi.lastAntiAddictExecute);

        click(dialog, "gameusdk_dialog_button2");
        assertFalse(dialog.isShowing());
        // After the dialog closes, an instruction with ret 1 is still ignored. One with ret 0 and
        // type 3 opens a popup whose WebView loads the url, and the user stays logged in.
        YSDKApi.antiAddictListener.onLoginLimitNotify(instruction(1, 3, 0));
        assertSame(tip, YSDKApi.lastAntiAddictExecute);

        AntiAddictRet web = instruction(0, 3, 0);
        YSDKApi.antiAddictListener.onLoginLimitNotify(web);
        assertSame(web, YSDKApi.lastAntiAddictExecute);
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        WebView webView = popup.getContentView().findViewById(com.game.usdk.xutils.tools.utils.ResUtil.view(activity, "pop_window_webview"));
        assertEquals(web.url, webView.getUrl());
        assertEquals(0, loginRecord().flag);
    }

    @Test
    public void modalInstructionsLogOutWhenClosed() throws Exception {
        // The modal close path reports through the switch-account listener, so one is set before
        // login.
        sdk.setSwitchAccountListener(new GameUSwitchAccountListener() {
            @Override
            public void logoutSuccess() {
                calls.add("switchLogout");
            }
        });
        loginQQ();
        // Closing a modal type 2 dialog logs the user out and calls logoutSuccess.
        YSDKApi.antiAddictListener.onTimeLimitNotify(instruction(0, 2, 1));
        click(ShadowDialog.getLatestDialog(), "gameusdk_dialog_button2");
        assertEquals("switchLogout", calls.get(calls.size() - 1));
        assertNotEquals(0, loginRecord().flag);

        loginQQ();
        // The close view of a modal type 3 popup also logs the user out and clears
        // mAntiAddictExecuteState.
        YSDKApi.antiAddictListener.onTimeLimitNotify(instruction(0, 3, 1));
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(com.game.usdk.xutils.tools.utils.ResUtil.view(activity, "pop_window_close")).performClick();
        assertFalse(popup.isShowing());
        assertEquals("switchLogout", calls.get(calls.size() - 1));
        assertNotEquals(0, loginRecord().flag);
        assertFalse(TencentPlatformSDK.mAntiAddictExecuteState);

        // Once the activity has finished, a new instruction does not set the execute state.
        activity.finish();
        YSDKApi.antiAddictListener.onTimeLimitNotify(instruction(0, 1, 0));
        assertFalse(TencentPlatformSDK.mAntiAddictExecuteState);
    }

    /**
     * Collects the messages of common dialogs whose title occurs inside the literal, so either
     * prompt title matches. An empty title would also match, because contains("") is true.
     */
    private List<String> promptMessages() {
        List<String> messages = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof GameUSDKCommonDialog && "提示游戏温馨提示".contains(text(dialog, "gameusdk_dialog_title"))) {
                messages.add(text(dialog, "gameusdk_dialog_message"));
            }
        }
        return messages;
    }

    @Test
    public void debugSettingShowsPrompts() throws Exception {
        // With YYB_DEBUG set to 1 before init, four pay calls show four different prompts in
        // order.
        setting("YYB_DEBUG", "1");
        init();
        sdk.loginPlatform(activity, loginListener);
        for (int i = 0; i < 4; i++) {
            pay("1", "4");
        }
        List<String> prompts = promptMessages();
        assertEquals(4, prompts.size());
        assertTrue(prompts.get(0).contains("22:00"));
        assertTrue(prompts.get(1).contains("暂时无法进行充值"));
        assertTrue(prompts.get(2).contains("本次的充值"));
        assertTrue(prompts.get(3).contains("本月的充值"));

        // Data type 1002 starts the timer that shows a fifth prompt. The finally block cancels
        // that timer through the private cancelTimer, so it cannot fire during later tests.
        GameUGameData data = new GameUGameData();
        data.setDataType(1002);
        sdk.reportData(data);
        try {
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return promptMessages().size() == 5;
                }
            });
            assertTrue(promptMessages().get(4).contains("已经游戏1小时"));
        } finally {
            Method cancel = PromptManager.class.getDeclaredMethod("cancelTimer");
            cancel.setAccessible(true);
            cancel.invoke(PromptManager.getInstance());
        }
    }

    @Test
    public void gdtReportsRunOnlyAfterInitWithBothValues() throws Exception {
        GDTReportManager gdt = GDTReportManager.getInstance(activity);
        // Init with both an id and a secret sets USER_ACTION_SET_ID, and the register and pay
        // reports then log true.
        gdt.init(activity.getApplication(), "1108", "secret");
        assertEquals("1108", TencentConfig.USER_ACTION_SET_ID);
        String openId = loginQQ();
        assertEquals(1, logs("reportGDTRegisterData:true:" + openId).size());
        gdt.reportGDTPayData();
        assertEquals(1, logs("reportGDTPayData:true").size());

        // Calling init again with an empty secret makes the next pay report log false.
        gdt.init(activity.getApplication(), "1108", "");
        gdt.reportGDTPayData();
        assertEquals(1, logs("reportGDTPayData:false").size());
    }

    @Test
    public void permissionCheckAsksForTheMissingOnes() {
        // With nothing granted, all three permissions are requested in this order. After
        // READ_PHONE_STATE is granted, only the two storage permissions are requested.
        sdk.isPermissonOK(activity);
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        sdk.isPermissonOK(activity);
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }
}
