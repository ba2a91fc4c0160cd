package com.tencent.ysdk.module.share.impl;

/**
 * Stand-in for YSDK (Tencent's sign-in, billing and anti-addiction SDK), which no registry serves:
 * not the real SDK, only what the plug-in calls.
 */
public class ShareRet {
    public enum ShareType { QQ, WX }

    public ShareType shareType;
    public int retCode;
    public String retMsg;
    public String extInfo;
}
