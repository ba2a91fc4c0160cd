/*
 * Login result callback; Platform.loginVerifyToken reports server codes, or -1 for network errors,
 * through loginFail.
 */
package com.game.usdk.listener;

import com.game.usdk.model.GameUPlatformUser;

public interface GameULoginListener {
    void loginSuccess(GameUPlatformUser user);

    void loginFail(int code, String msg);
}
