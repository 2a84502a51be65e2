/*
 * Reads the OAID on vivo ROMs. support checks a system property. getOaid, unless the inherited
 * getOaid already answers, queries a vivo content provider on the shared single-thread pool and
 * reports the value through onCompleted, or an empty string on any failure. Once the read has gone
 * to the pool, getOaid returns false, so callers must wait for onCompleted rather than rely on the
 * return value.
 */
package com.fenletix.core.oaid.impl;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.fenletix.core.oaid.common.OAIDLog;
import com.fenletix.core.oaid.common.OAIDRom;
import com.fenletix.core.oaid.common.OaidImpl;
import com.fenletix.core.oaid.common.ThreadUtils;

/**
 * vivo: the system IdProvider content provider.
 */
public class VivoImpl extends OaidImpl {

    /**
     * Holder idiom: the instance is built on the first getInstance call, and the JVM's class
     * initialisation makes that thread-safe.
     */
    private static final class InstanceHolder {
        private static final VivoImpl instance = new VivoImpl();
    }

    public static VivoImpl getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The ROM announces the id provider with persist.sys.identifierid.supported=1.
     */
    @Override
    public boolean support(Context context) {
        return context != null && "1".equals(OAIDRom.getProperty("persist.sys.identifierid.supported"));
    }

    @Override
    public boolean getOaid(final Context context) {
        // A true answer from the base class ends the lookup here, and no provider query is made.
        if (super.getOaid(context)) return true;

        // Without a context no query is possible, so the empty result is reported at once.
        if (context == null) {
            onCompleted("");
            return false;
        }

        // The provider query runs on the shared single-thread pool; the ID arrives via onCompleted.
        ThreadUtils.getSinglePool().execute(new Runnable() {
            @Override
            public void run() {
                Uri uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");
                try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                    // A null cursor or one with no rows is turned into an exception, so the catch
                    // below reports the empty id through the same path as any other failure.
                    if (cursor == null || !cursor.moveToFirst()) {
                        throw new RuntimeException("OAID query failed: cursor is empty");
                    }
                    String oaid = cursor.getString(cursor.getColumnIndex("value"));
                    OAIDLog.print("OAID query success: " + OAIDLog.maskId(oaid));
                    // A null column value becomes an empty string, so onCompleted never receives
                    // null from this class.
                    onCompleted(oaid == null ? "" : oaid);
                } catch (Exception e) {
                    OAIDLog.print(e);
                    onCompleted("");
                }
            }
        });

        // False here means the answer is still pending, not that it failed.
        return false;
    }

    @Override
    public String getName() {
        return "vivo";
    }
}
