package com.game.usdk.model;

/**
 * 游戏订单；渠道支付只透传它，不读取其中的值
 */
public class GameUOrder {
}
