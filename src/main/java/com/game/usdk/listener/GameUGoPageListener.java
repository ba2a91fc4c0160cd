package com.game.usdk.listener;

/**
 * 跳转功能页面的监听；渠道打开页面后不回调
 */
public interface GameUGoPageListener {
}
