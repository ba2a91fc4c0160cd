/*
 * Queries the vendor DeviceIdService through the inherited binder query, with a package and
 * component but no action, and with call code 1.
 */
package com.lanrato.gamessdk.modules.oaid.impl;

/**
 * 三星：DeviceIdService
 */
public class SamsungOAIDImpl extends BinderOAIDProvider {

    @Override
    public String getOAID() {
        return query(serviceIntent(null, "com.samsung.android.deviceidservice",
                "com.samsung.android.deviceidservice.DeviceIdService"),
                "com.samsung.android.deviceidservice.IDeviceIdService", 1);
    }
}
