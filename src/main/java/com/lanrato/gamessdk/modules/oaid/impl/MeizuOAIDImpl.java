/*
 * Reads the OAID through queryValue from the vendor's provider, passing "oaid" as the only
 * selection argument.
 */
package com.lanrato.gamessdk.modules.oaid.impl;

import android.net.Uri;

/**
 * 魅族：openidsdk
 */
public class MeizuOAIDImpl extends ContextOAIDProvider {

    @Override
    public String getOAID() {
        return queryValue(Uri.parse("content://com.meizu.flyme.openidsdk/"), new String[]{"oaid"});
    }
}
