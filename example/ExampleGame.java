/*
 * Plays a game's side of the plug-in under Robolectric. It loads the SDK config, starts
 * SdkServerStub, builds TencentPlatformSDK and runs init and login. It then clicks the QQ button
 * of the newest dialog and pumps the main looper until a login callback arrives or 15 seconds
 * pass. The stub is stopped in finally whatever happens.
 */
import android.app.Activity;
import android.os.Looper;

import com.game.usdk.GameUSDK;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.model.GameUPlatformUser;
import com.game.usdk.platform.TencentPlatformSDK;
import com.game.usdk.stub.SdkServerStub;
import com.game.usdk.xutils.tools.utils.ResUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a game does with the plug-in, run under Robolectric: init, then a QQ login picked in the
 * login dialog. Run it with the README's example command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    /**
     * Set by either login callback and read by the wait loop; volatile keeps the write visible if
     * a callback runs off the test thread.
     */
    private volatile boolean loginDone;

    @Test
    public void run() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Runs first so GameUSDK params and TencentConfig.URL_PAY_YYB are filled before any
        // platform call needs them.
        GameUSDK.getInstance().init(game);
        SdkServerStub server = SdkServerStub.start();
        try {
            TencentPlatformSDK sdk = new TencentPlatformSDK(game);
            sdk.onCreate(game, null);
            sdk.initPlatform(game, new GameUInitListener() {
                @Override
                public void initSuccess() {
                    System.out.println("[game] initSuccess");
                }
            });
            sdk.loginPlatform(game, new GameULoginListener() {
                @Override
                public void loginSuccess(GameUPlatformUser user) {
                    System.out.println("[game] loginSuccess puid=" + user.getPuid() + " pdata=" + user.getPdata());
                    loginDone = true;
                }

                @Override
                public void loginFail(int code, String msg) {
                    System.out.println("[game] loginFail " + code + " " + msg);
                    loginDone = true;
                }
            });
            // the player picks QQ in the login dialog
            ShadowDialog.getLatestDialog().findViewById(ResUtil.view(game, "gameusdk_login_qq")).performClick();
            // Under Robolectric the test drives the main looper. Each turn advances it 100 ms, so
            // results that HttpTask posts through its main handler get to run, then sleeps 10 ms
            // to give background threads time. The loop ends early once loginDone is set.
            long deadline = System.currentTimeMillis() + 15000;
            while (!loginDone && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                Thread.sleep(10);
            }
            System.out.println(loginDone ? "[game] done" : "[game] no login answer");
        } finally {
            server.stop();
        }
    }
}
