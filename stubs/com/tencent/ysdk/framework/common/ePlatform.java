package com.tencent.ysdk.framework.common;

/**
 * Stand-in for YSDK (Tencent's sign-in, billing and anti-addiction SDK), which no registry serves:
 * not the real SDK, only what the plug-in calls.
 */
public enum ePlatform {
    None(0, "none"), QQ(1, "qq"), WX(2, "wx");

    private final int val;
    private final String str;

    ePlatform(int val, String str) {
        this.val = val;
        this.str = str;
    }

    public int val() {
        return val;
    }

    public String platformStr() {
        return str;
    }

    public static ePlatform getEnum(int val) {
        for (ePlatform platform : values()) {
            if (platform.val == val) {
                return platform;
            }
        }
        return None;
    }
}
