/*
 * Reads the value column from the vendor IdProvider OAID URI through queryValue, with no selection
 * arguments.
 */
package com.lanrato.gamessdk.modules.oaid.impl;

import android.net.Uri;

/**
 * vivo：IdProvider
 */
public class VivoOAIDImpl extends ContextOAIDProvider {

    @Override
    public String getOAID() {
        return queryValue(Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID"), null);
    }
}
