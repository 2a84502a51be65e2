package com.fenletix.plugin.sa;

import android.app.Activity;

/**
 * JNI entry points of libgame that read the app's signing data: the signing certificate, the
 * debug state and the certificate MD5 of a package. The work is done natively; callers check
 * {@link #isAvailable()} before creating an instance.
 */
public class GSLib {
    private static final String LOAD_CALLER = "GSLib";

    /**
     * Loads libgame through GSNativeLoader, so a failed load is tried and reported only once.
     */
    public static boolean isAvailable() {
        return GSNativeLoader.ensureLoaded("game", LOAD_CALLER + "#isAvailable");
    }

    /**
     * The activity's own signing certificate as lower-case hex of its encoded bytes; "" when the
     * package has no signature.
     */
    public native String gameA(Activity activity);

    /**
     * True when the app is built debuggable or a tracer (debugger) is attached to the process.
     */
    public native boolean gameB(Activity activity);

    /**
     * The MD5 of the named package's signing certificate as 32 lower-case hex digits; "" when the
     * package or its signature cannot be read. A null name means the activity's own package.
     */
    public native String gameC(Activity activity, String packageName);
}
