/*
 * Plain holder for the string fields of an app-store recharge order. Nothing here reads or
 * validates them, and every value, money and time included, is kept as text.
 */
package com.game.usdk.platform;

/**
 * 应用宝充值各参数
 */

public class YYBOrderInfo {
    public  String sign;
    public  String money;
    public  String payType;
    public  String subject; //游戏名称
    public  String payChannel;
    public  String actorName;//角色名称
    public  String gameId;//游戏appid
    public  String time;//时间
    public  String extendInfo;
    public  String token;
    public  String sid;
    public  String actorId;
    public  String orderNo;
    public  String uid;

}
