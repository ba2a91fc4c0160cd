/*
 * Same query path, but the service intent names a package and a component class with no action,
 * and the call code is 1.
 */
package com.lanrato.gamessdk.modules.oaid.impl;

/**
 * 联想、摩托罗拉：ZUI DeviceidService
 */
public class LenovoOAIDImpl extends BinderOAIDProvider {

    @Override
    public String getOAID() {
        return query(serviceIntent(null, "com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService"),
                "com.zui.deviceidservice.IDeviceidInterface", 1);
    }
}
