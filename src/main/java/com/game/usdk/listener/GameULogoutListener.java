/*
 * Single-method callback passed to Platform.logout; the default logout there never calls it.
 */
package com.game.usdk.listener;

public interface GameULogoutListener {
    void logoutSuccess();
}
