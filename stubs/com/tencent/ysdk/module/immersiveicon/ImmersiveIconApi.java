package com.tencent.ysdk.module.immersiveicon;

/**
 * Stand-in for YSDK (Tencent's sign-in, billing and anti-addiction SDK), which no registry serves:
 * not the real SDK, only what the plug-in calls.
 */
public class ImmersiveIconApi {
    private static final ImmersiveIconApi INSTANCE = new ImmersiveIconApi();

    /** the feature page last opened, and the state listener, for a run to read */
    public String lastFeature;
    public OnStateChangeListener stateChangeListener;

    public static ImmersiveIconApi getInstance() {
        return INSTANCE;
    }

    public void performFeature(String feature) {
        lastFeature = feature;
    }

    public void regOnStateChangeListener(OnStateChangeListener listener) {
        stateChangeListener = listener;
    }
}
