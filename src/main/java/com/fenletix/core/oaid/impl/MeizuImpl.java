/*
 * Reads the OAID on Meizu devices from the Flyme openidsdk content provider instead of a bound
 * service. support() resolves the provider authority. getOaid() queries the provider synchronously
 * on the calling thread, then completes with the value or with an empty string. It returns false
 * either way.
 */
package com.fenletix.core.oaid.impl;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import com.fenletix.core.oaid.common.OAIDLog;
import com.fenletix.core.oaid.common.OaidImpl;

/**
 * Meizu
 */
public class MeizuImpl extends OaidImpl {

    private static final class InstanceHolder {
        private static final MeizuImpl instance = new MeizuImpl();
    }

    public static MeizuImpl getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public boolean support(Context context) {
        if (context == null) {
            return false;
        }

        try {
            // resolveContentProvider returns null when no provider has this authority, which
            // yields false.
            ProviderInfo info = context.getPackageManager().resolveContentProvider("com.meizu.flyme.openidsdk", 0);
            return (info != null);
        } catch (Exception e) {
            OAIDLog.print(e);
        }
        return false;
    }

    @Override
    public boolean getOaid(Context context) {
        if (super.getOaid(context)) return true;

        if (context == null) {
            onCompleted("");
            return false;
        }

        final Uri uri = Uri.parse("content://com.meizu.flyme.openidsdk/");
        // The only key sent is the selection argument oaid, with no selection string.
        // try-with-resources closes the cursor on every exit, including the thrown failures below.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, new String[]{"oaid"}, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                throw new RuntimeException("OAID query failed: cursor is empty");
            }

            // getColumnIndex gives -1 when the cursor has no value column.
            int index = cursor.getColumnIndex("value");
            String oaid = cursor.getString(index);

            // Null and empty values both count as failure, so success means a non-empty string
            // reached onCompleted.
            if (oaid == null || oaid.length() == 0) {
                throw new RuntimeException("OAID query failed");
            }

            // Only a masked form of the ID is logged.
            OAIDLog.print("OAID query success: " + OAIDLog.maskId(oaid));
            onCompleted(oaid);
        } catch (Exception e) {
            OAIDLog.print(e);
            onCompleted("");
        }

        return false;
    }

    @Override
    public String getName() {
        return "Meizu";
    }
}
