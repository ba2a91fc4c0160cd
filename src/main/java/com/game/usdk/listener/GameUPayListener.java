/*
 * Payment callback passed to payPlatform; it declares only a failure method, payFail.
 */
package com.game.usdk.listener;

public interface GameUPayListener {
    void payFail(int code, String msg);
}
