/*
 * Asks a vendor ID service for the OAID through the inherited query, giving the service action,
 * package and interface descriptor, with call code 1.
 */
package com.lanrato.gamessdk.modules.oaid.impl;

/**
 * 华为：OpenIDS 服务
 */
public class HuaweiOAIDImpl extends BinderOAIDProvider {

    @Override
    public String getOAID() {
        return query(serviceIntent("com.uodis.opendevice.OPENIDS_SERVICE", "com.huawei.hwid", null),
                "com.uodis.opendevice.aidl.OpenDeviceIdentifierService", 1);
    }
}
