/*
 * Reads the OAID on Nubia devices from the cn.nubia.identity content provider. support only checks
 * that the provider resolves. getOaid, once the base class check passes, queues a
 * ContentResolver.call with method "getOAID" on the shared single-thread pool. It then completes
 * with the bundle's id, or with "" when the call fails. The singleton keeps no state of its own.
 */
package com.fenletix.core.oaid.impl;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.fenletix.core.oaid.common.OAIDLog;
import com.fenletix.core.oaid.common.OaidImpl;
import com.fenletix.core.oaid.common.ThreadUtils;

/**
 * Nubia: the cn.nubia.identity content provider, called with method "getOAID".
 */
public class NubiaImpl extends OaidImpl {

    private static final String AUTHORITY = "cn.nubia.identity";

    private static final class InstanceHolder {
        private static final NubiaImpl instance = new NubiaImpl();
    }

    public static NubiaImpl getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Supported when the identity provider resolves.
     */
    @Override
    public boolean support(Context context) {
        if (context == null) {
            return false;
        }

        try {
            // resolveContentProvider returns null when no provider has this authority, which is
            // the unsupported case.
            return context.getPackageManager().resolveContentProvider(AUTHORITY, 0) != null;
        } catch (Exception e) {
            OAIDLog.print(e);
        }
        return false;
    }

    @Override
    public boolean getOaid(final Context context) {
        if (super.getOaid(context)) return true;

        if (context == null) {
            // Completing with "" makes the null-context path end in onCompleted, just as the
            // queued task does.
            onCompleted("");
            return false;
        }

        // The provider call runs on the shared single-thread pool; the ID arrives via onCompleted.
        ThreadUtils.getSinglePool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri uri = Uri.parse("content://" + AUTHORITY + "/identity");
                    // This is a cross-process provider call that can block, which is why it runs
                    // on the pool rather than on the caller's thread.
                    Bundle bundle = context.getContentResolver().call(uri, "getOAID", null, null);
                    // code 0 carries the id; any other code carries an error message.
                    if (bundle == null || bundle.getInt("code", -1) != 0) {
                        throw new RuntimeException("OAID call failed: "
                                + (bundle == null ? "no result" : bundle.getString("message")));
                    }
                    // A zero code with no id gives null here, and the next step turns it into "".
                    String oaid = bundle.getString("id");
                    OAIDLog.print("OAID call success: " + OAIDLog.maskId(oaid));
                    onCompleted(oaid == null ? "" : oaid);
                } catch (Exception e) {
                    OAIDLog.print(e);
                    onCompleted("");
                }
            }
        });

        return false;
    }

    @Override
    public String getName() {
        return "Nubia";
    }
}
