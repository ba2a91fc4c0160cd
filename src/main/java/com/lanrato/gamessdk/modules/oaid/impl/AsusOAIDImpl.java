/*
 * Reads the OAID through BinderOAIDProvider.query with an explicit component intent and no extra
 * arguments, getting "" on any failure.
 */
package com.lanrato.gamessdk.modules.oaid.impl;

/**
 * 华硕：SupplementaryDID 服务，getOAID 为第 3 个调用
 */
public class AsusOAIDImpl extends BinderOAIDProvider {

    @Override
    public String getOAID() {
        return query(serviceIntent("com.asus.msa.action.ACCESS_DID", "com.asus.msa.SupplementaryDID",
                "com.asus.msa.SupplementaryDID.SupplementaryDIDService"),
                "com.asus.msa.SupplementaryDID.IDidAidlInterface", 3);
    }
}
