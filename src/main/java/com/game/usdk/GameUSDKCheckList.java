/*
 * Two global mutable flags, both false until some code sets them.
 */
package com.game.usdk;

public class GameUSDKCheckList {
    public static boolean isDebug = false;
    public static boolean isSandbox = false;
}
