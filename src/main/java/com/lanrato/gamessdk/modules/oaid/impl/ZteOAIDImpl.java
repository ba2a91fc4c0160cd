/*
 * Builds the shared MSA service intent from an action, package and component, adds the caller's
 * package name as an extra, and queries it with call code 3.
 */
package com.lanrato.gamessdk.modules.oaid.impl;

import android.content.Intent;

/**
 * 中兴、Freeme OS、SSUI：移动安全联盟的共用 MSA 服务，getOAID 为第 3 个调用
 */
public class ZteOAIDImpl extends BinderOAIDProvider {

    @Override
    public String getOAID() {
        Intent intent = serviceIntent("com.bun.msa.action.bindto.service", "com.mdid.msa", "com.mdid.msa.service.MsaIdService");
        intent.putExtra("com.bun.msa.param.pkgname", context.getPackageName());
        return query(intent, "com.bun.lib.MsaIdInterface", 3);
    }
}
