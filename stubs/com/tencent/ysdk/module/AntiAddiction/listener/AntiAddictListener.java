package com.tencent.ysdk.module.AntiAddiction.listener;

import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;

/**
 * Stand-in for YSDK (Tencent's sign-in, billing and anti-addiction SDK), which no registry serves:
 * not the real SDK, only what the plug-in calls.
 */
public interface AntiAddictListener {
    void onLoginLimitNotify(AntiAddictRet ret);

    void onTimeLimitNotify(AntiAddictRet ret);
}
