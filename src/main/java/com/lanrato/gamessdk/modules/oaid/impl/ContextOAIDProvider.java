/*
 * Base for OAID providers that need the app Context: init stores it, and queryValue reads the
 * value column of the first row a content URI returns. A failed query, including one made before
 * init while context is still null, is logged and gives "".
 */
package com.lanrato.gamessdk.modules.oaid.impl;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lanrato.gamessdk.modules.SdkLogger;

/**
 * 保存 init 的 Context；可查询厂商 ContentProvider 的 value 列
 */
public abstract class ContextOAIDProvider implements OAIDProvider {

    protected Context context;

    @Override
    public void init(Context context) {
        this.context = context;
    }

    /**
     * Gives "" when the cursor is null or empty, when the value column is missing
     * (getColumnIndexOrThrow throws), when the value is null, or when the query throws. Only the
     * first row is read.
     */
    protected String queryValue(Uri uri, String[] selectionArgs) {
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
                return value == null ? "" : value;
            }
        } catch (Exception e) {
            SdkLogger.warn("oaid provider error: " + uri + ", " + e);
        }
        return "";
    }
}
