/*
 * Gets the OAID by calling the provider method getOAID through an unstable ContentProviderClient,
 * which is closed in finally on every path. Only a bundle with code 0 yields its id.
 */
package com.lanrato.gamessdk.modules.oaid.impl;

import android.content.ContentProviderClient;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.gamessdk.modules.SdkLogger;

/**
 * 努比亚：identity provider 的 getOAID 调用，code 为 0 时 id 即 OAID
 */
public class NubiaOAIDImpl extends ContextOAIDProvider {

    @Override
    public String getOAID() {
        ContentProviderClient client = context.getContentResolver()
                .acquireUnstableContentProviderClient(Uri.parse("content://cn.nubia.identity/identity"));
        if (client == null) {
            return "";
        }
        try {
            Bundle bundle = client.call("getOAID", null, null);
            // A missing code reads as -1, so a bundle without one counts as a failure and gives
            // "".
            if (bundle != null && bundle.getInt("code", -1) == 0) {
                String id = bundle.getString("id");
                return id == null ? "" : id;
            }
        } catch (Exception e) {
            SdkLogger.warn("nubia oaid error: " + e);
        } finally {
            client.close();
        }
        return "";
    }
}
