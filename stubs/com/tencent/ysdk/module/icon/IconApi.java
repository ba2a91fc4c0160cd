package com.tencent.ysdk.module.icon;

/**
 * Stand-in for YSDK (Tencent's sign-in, billing and anti-addiction SDK), which no registry serves:
 * not the real SDK, only what the plug-in calls.
 */
public class IconApi {
    private static final IconApi INSTANCE = new IconApi();

    /** what the plug-in last asked for, for a run to read */
    public boolean iconLoaded;
    public int popViewGravity;

    public static IconApi getInstance() {
        return INSTANCE;
    }

    public void loadIcon() {
        iconLoaded = true;
    }

    public void showPopView(int gravity) {
        popViewGravity = gravity;
    }
}
