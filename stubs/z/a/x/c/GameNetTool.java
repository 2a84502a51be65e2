// Stand-in for z.a.x.c.GameNetTool, the obfuscated signing bridge that ships prebuilt with the SDK
// and cannot be had here. Only bridgeK, which KeystoreVerifyUtils calls directly, is here. The
// optional helpers that other classes look up by reflection (tagEncrypt, gHeaderSign, gUnify) are
// deliberately absent, so those callers keep their own Java fallbacks.
package z.a.x.c;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public class GameNetTool {

    /**
     * The MD5 of the app's first signing certificate as 32 lower-case hex digits, read through
     * PackageManager; "" when the package has no signature or it cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static String bridgeK(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0 || signatures[0] == null) {
                return "";
            }
            byte[] digest = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
