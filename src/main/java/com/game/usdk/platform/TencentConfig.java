/*
 * Static mutable settings for the Tencent channel; URL_PAY_YYB is rewritten by GameUSDK.init, and
 * the other fields start empty.
 */
package com.game.usdk.platform;

/**
 * 应用宝渠道配置
 */
public class TencentConfig {

    public static String GAME_QQ_APPID = "";

    /**
     * 广点通上报参数
     */
    public static String USER_ACTION_SET_ID = "";
    public static String APP_SECRET_KEY = "";

    /**
     * 应用宝扣款地址，由 GameUSDK.init 按配置的服务端地址加 PATH_PAY_YYB 生成
     */
    public static final String PATH_PAY_YYB = "pay/yyb/";
    public static String URL_PAY_YYB = "";
}
