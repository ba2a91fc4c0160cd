package com.tencent.ysdk.module.pay;

/**
 * Stand-in for YSDK (Tencent's sign-in, billing and anti-addiction SDK), which no registry serves:
 * not the real SDK, only what the plug-in calls.
 */
public interface PayListener {
    void OnPayNotify(PayRet ret);
}
