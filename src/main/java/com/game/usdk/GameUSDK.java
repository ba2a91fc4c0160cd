/*
 * Loads key/value settings from an asset into a process-wide GameUParams and exposes the game id,
 * platform id and server URL read from it. init also derives TencentConfig.URL_PAY_YYB. init must
 * run before any getter, since params stays null until then.
 */
package com.game.usdk;

import android.content.Context;

import com.game.usdk.model.GameUParams;
import com.game.usdk.platform.TencentConfig;
import com.game.usdk.xutils.tools.log.LoggerU;

import java.io.InputStream;
import java.util.Properties;

/**
 * SDK 入口：读取 assets 中的配置
 */
public class GameUSDK {

    public static final String CONFIG_FILE = "usdk_config.properties";

    private static GameUSDK instance;
    private GameUParams params;

    private GameUSDK() {
    }

    public static synchronized GameUSDK getInstance() {
        if (instance == null) {
            instance = new GameUSDK();
        }
        return instance;
    }

    public void init(Context context) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            properties.load(in);
        } catch (Exception e) {
            LoggerU.e("read " + CONFIG_FILE + " fail: " + e);
        }
        params = new GameUParams(properties);
        // With SDK_SERVER_URL set to base/ this yields base/pay/yyb/; with no config it is just
        // pay/yyb/.
        TencentConfig.URL_PAY_YYB = getServerUrl() + TencentConfig.PATH_PAY_YYB;
    }

    public GameUParams getParams() {
        return params;
    }

    public String getAppId() {
        return params.getString("GAME_ID");
    }

    public String getPlatformId() {
        return params.getString("PLATFORM_ID");
    }

    /**
     * SDK 服务端地址，以 / 结尾
     */
    public String getServerUrl() {
        return params.getString("SDK_SERVER_URL");
    }
}
