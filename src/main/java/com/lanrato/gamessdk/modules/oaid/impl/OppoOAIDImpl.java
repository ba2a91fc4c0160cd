/*
 * Asks the vendor's OpenID service for the OAID with call code 1. The call passes the app's
 * package name, the lowercase hex SHA-1 of its first signing certificate, and the literal "OUID".
 */
package com.lanrato.gamessdk.modules.oaid.impl;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * OPPO、一加：HeyTap OpenID 服务，getSerID(包名, 签名 SHA-1, "OUID")
 */
public class OppoOAIDImpl extends BinderOAIDProvider {

    @Override
    public String getOAID() {
        String packageName = context.getPackageName();
        return query(serviceIntent("action.com.heytap.openid.OPEN_ID_SERVICE", "com.heytap.openid", "com.heytap.openid.IdentifyService"),
                "com.heytap.openid.IOpenID", 1, packageName, signatureSha1(packageName), "OUID");
    }

    /**
     * Gives "" when there are no signatures or when any step throws, and that empty string is
     * still sent in the query.
     */
    private String signatureSha1(String packageName) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray())) {
                // b & 0xff reads the byte as unsigned, so -1 prints as "ff". Each byte gives two
                // digits, so a SHA-1 digest gives 40 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
