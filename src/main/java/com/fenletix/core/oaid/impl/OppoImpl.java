/*
 * Reads the OAID from an OPPO-family id service over a raw Binder call. The five constructor
 * values give the service package, service class, bind action, interface descriptor and source
 * name, so this singleton and subclasses such as OppoExtImpl share one lookup path. getOaid binds
 * the named component through OAIDService. On connect, the caller sends the app's package name,
 * the SHA-1 of its signing certificate and "OUID", and the String reply becomes the result.
 */
package com.fenletix.core.oaid.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;

import com.fenletix.core.oaid.common.OAIDLog;
import com.fenletix.core.oaid.common.OAIDService;
import com.fenletix.core.oaid.common.OaidImpl;

import java.security.MessageDigest;

/**
 * OPPO / OnePlus: the HeyTap OpenID service. getSerID(package, SHA-1 of the app's signing
 * certificate, "OUID") returns the OAID.
 */
public class OppoImpl extends OaidImpl {

    /**
     * Checked by support, and combined with serviceClass to build the explicit component that
     * getOaid binds.
     */
    private final String servicePackage;
    private final String serviceClass;
    private final String action;
    private final String descriptor;
    private final String name;

    private static final class InstanceHolder {
        private static final OppoImpl instance = new OppoImpl("com.heytap.openid",
                "com.heytap.openid.IdentifyService", "action.com.heytap.openid.OPEN_ID_SERVICE",
                "com.heytap.openid.IOpenID", "OPPO");
    }

    public static OppoImpl getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The constructor is protected so a subclass can point the same logic at another service. The
     * argument order is package, class, action, descriptor, name.
     */
    protected OppoImpl(String servicePackage, String serviceClass, String action, String descriptor, String name) {
        this.servicePackage = servicePackage;
        this.serviceClass = serviceClass;
        this.action = action;
        this.descriptor = descriptor;
        this.name = name;
    }

    /**
     * Supported when the id service package is installed.
     */
    @Override
    public boolean support(Context context) {
        if (context == null) {
            return false;
        }

        try {
            // Supported only means the package is installed; whether the service actually binds is
            // learned in getOaid.
            return context.getPackageManager().getPackageInfo(servicePackage, 0) != null;
        } catch (Exception e) {
            OAIDLog.print(e);
        }
        return false;
    }

    @Override
    public boolean getOaid(final Context context) {
        if (super.getOaid(context)) return true;

        if (context == null) {
            onCompleted("");
            return false;
        }

        Intent intent = new Intent(action);
        // The explicit component ties the bind to servicePackage and serviceClass.
        intent.setComponent(new ComponentName(servicePackage, serviceClass));
        // The ID arrives later through OAIDService. This method returns false.
        OAIDService.bind(context, this, intent, new OAIDService.RemoteCaller() {
            @Override
            public String callRemoteInterface(IBinder iBinder) throws RuntimeException, RemoteException {
                if (iBinder == null) {
                    throw new RuntimeException(descriptor + " is null");
                }
                // Read on connect, from the context given to getOaid; it names both the app in the
                // request and the package whose signature is hashed.
                String packageName = context.getPackageName();
                // getSerID is the first method of the interface.
                return OAIDService.transactString(iBinder, descriptor, IBinder.FIRST_CALL_TRANSACTION,
                        packageName, signatureSha1(context, packageName), "OUID");
            }
        });

        return false;
    }

    /**
     * Lower-case hex SHA-1 of the first signing certificate of the package.
     */
    @SuppressWarnings("deprecation")
    private static String signatureSha1(Context context, String packageName) {
        try {
            // Only signatures[0] is used, so an app signed with several certificates sends the
            // digest of the first one alone.
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // A 20-byte SHA-1 digest becomes a 40-character hex string.
            byte[] digest = MessageDigest.getInstance("SHA1").digest(info.signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte is split into its high and low nibble, and masking with 0xf undoes
                // sign extension: the byte 0xA3 (-93) gives "a" and then "3".
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            // The lookup fails (and completes with "") when the signature cannot be read.
            throw new RuntimeException("signature of " + packageName + " unavailable", e);
        }
    }

    @Override
    public String getName() {
        // Returns the name given at construction: "OPPO" for the default instance, "OPPOExt" for
        // OppoExtImpl.
        return name;
    }
}
