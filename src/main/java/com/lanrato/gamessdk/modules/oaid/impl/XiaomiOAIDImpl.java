/*
 * Loads a system class by reflection, builds it with its no-arg constructor and calls its
 * getOAID(Context). A missing class or method, or any exception, is logged and gives "", and a
 * null result also gives "".
 */
package com.lanrato.gamessdk.modules.oaid.impl;

import android.content.Context;

import com.lanrato.gamessdk.modules.SdkLogger;

/**
 * 小米、黑鲨：系统类 IdProviderImpl 的 getOAID(Context)
 */
public class XiaomiOAIDImpl extends ContextOAIDProvider {

    @Override
    public String getOAID() {
        try {
            Class<?> provider = Class.forName("com.android.id.impl.IdProviderImpl");
            Object oaid = provider.getMethod("getOAID", Context.class).invoke(provider.newInstance(), context);
            return oaid == null ? "" : oaid.toString();
        } catch (Exception e) {
            SdkLogger.warn("xiaomi oaid error: " + e);
            return "";
        }
    }
}
