/*
 * Single-method callback passed to Platform.initPlatform; it declares no failure method.
 */
package com.game.usdk.listener;

public interface GameUInitListener {
    void initSuccess();
}
