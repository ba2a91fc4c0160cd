/*
 * Integer result codes for pay and login errors. Some pay and login constants share a value (6 and
 * 8), so a code alone does not show which flow produced it.
 */
package com.game.usdk.platform.pay;

public interface IPayCode {
    int CODE_PAY_SUCCESS = 1;
    int CODE_PAY_ERROR_FAIL = 2; //失败
    int CODE_PAY_ERROR_BALANCE_NOT_ENOUGH = 3; //余额不足
    int CODE_PAY_ERROR_INVALID_TOKEN = 6; // 无效的token
    int CODE_PAY_ERROR_VERIFY_SIGN_ERROR = 8; //校验签名错误
    int CODE_LOGIN_ERROR_PARAMS_ERROR = 5; //参数错误
    int CODE_LOGIN_ERROR_INVALID_TOKEN = 6; // 无效的token
    int CODE_LOGIN_ERROR_VERIFY_SIGN_ERROR = 8; //校验签名错误
    int CODE_LOGIN_ERROR_GAMEID_ERROR = 15; // gameid不正确
}
