/*
 * Callback stored by Platform.setSwitchAccountListener; its one method is named logoutSuccess.
 */
package com.game.usdk.listener;

public interface GameUSwitchAccountListener {
    void logoutSuccess();
}
