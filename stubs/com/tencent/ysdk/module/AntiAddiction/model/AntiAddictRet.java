package com.tencent.ysdk.module.AntiAddiction.model;

/**
 * Stand-in for YSDK (Tencent's sign-in, billing and anti-addiction SDK), which no registry serves:
 * not the real SDK, only what the plug-in calls.
 */
public class AntiAddictRet {
    public int ret;
    public int type;
    public String ruleFamily = "";
    public String title;
    public String content;
    public String msg;
    public String url;
    public int modal;
}
