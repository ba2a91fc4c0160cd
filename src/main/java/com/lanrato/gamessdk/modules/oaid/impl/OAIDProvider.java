package com.lanrato.gamessdk.modules.oaid.impl;

import android.content.Context;

/**
 * 厂商 OAID 接口。getOAID 在查询线程调用，最多阻塞一段时间；
 * 手机没有该接口或接口无应答时返回 ""
 */
public interface OAIDProvider {

    /**
     * Called before getOAID; implementations use this context in their queries.
     */
    void init(Context context);

    String getOAID();
}
