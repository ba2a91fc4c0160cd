package com.game.usdk.xutils.http;

/**
 * SDK 服务端请求回调，在主线程执行
 */
public interface GameSDKCallback {

    /**
     * code 为成功时，data 与 msg
     */
    void onSuccess(String response, String message);

    /**
     * Gets the server's code whenever it is not the success code, with msg "" if absent.
     */
    void onError(int errorCode, String message);

    void onNetError(String errorMsg);
}
