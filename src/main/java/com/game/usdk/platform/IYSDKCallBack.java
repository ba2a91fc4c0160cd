/*
 * Five callbacks for YSDK events; login and pay success carry YSDK result objects, while logout
 * and pay failure carry only an error message.
 */
package com.game.usdk.platform;

import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * YSDK 登录、支付、防沉迷回调
 */
public interface IYSDKCallBack {

    void onLoginSuccess(UserLoginRet userLoginRet);

    void onLogout(String errorMsg);

    void onPaySuccess(PayRet payRet);

    void onPayFail(String errorMsg);

    void onExecuteInstruction(AntiAddictRet antiAddictRet);
}
