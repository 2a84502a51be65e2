/*
 * Loads each named native library at most once per process and remembers the outcome per name.
 * ensureLoaded finds or creates a per-library state under the map lock, then locks that state to
 * run System.loadLibrary a single time. A failure is logged, reported once and kept, so later
 * calls return false without retrying. isLoaded only reads the recorded result and never triggers
 * a load.
 */
package com.fenletix.plugin.sa;

import android.text.TextUtils;

import com.fenletix.core.util.log.GSLogger;
import com.fenletix.plugin.sa.utils.NativeLoadReporter;

import java.util.HashMap;
import java.util.Map;

public final class GSNativeLoader {
    private static final String TAG = "GSNativeLoader";
    /**
     * Keyed by library name. The map itself is only touched while holding its own lock, and each
     * entry's fields are guarded by a lock on that entry.
     */
    private static final Map<String, LoadState> LOAD_STATES = new HashMap<>();

    private GSNativeLoader() {
    }

    public static boolean ensureLoaded(String libName, String caller) {
        if (TextUtils.isEmpty(libName)) {
            return false;
        }

        LoadState state = getState(libName);
        // Lock-free fast path: loaded is volatile, so a true written by another thread inside the
        // lock is visible here.
        if (state.loaded) {
            return true;
        }

        synchronized (state) {
            // Checked again under the lock because another thread may have finished loading
            // between the fast-path read and acquiring the lock.
            if (state.loaded) {
                return true;
            }
            // An earlier attempt that did not set loaded has failed. That failure is sticky, so a
            // library that failed once is never retried in this process.
            if (state.attempted) {
                return false;
            }

            // Set before the load so that even a thrown Error leaves the state marked as tried.
            state.attempted = true;
            try {
                System.loadLibrary(libName);
                state.loaded = true;
                state.errorType = "";
                state.errorMessage = "";
                GSLogger.i(TAG, "loadLibrary success, lib=" + libName + ", caller=" + safeText(caller));
                return true;
            } catch (Throwable throwable) {
                state.loaded = false;
                // Throwable is caught rather than only Exception, so UnsatisfiedLinkError and
                // other Errors from loadLibrary end as a false return.
                state.errorType = throwable.getClass().getSimpleName();
                state.errorMessage = safeMessage(throwable);
                GSLogger.e(TAG, "loadLibrary failed, lib=" + libName
                        + ", caller=" + safeText(caller)
                        + ", error=" + state.errorType + ":" + state.errorMessage);
                // Because attempted already blocks a second load, this flag is an extra guard that
                // the reporter is called at most once per library.
                if (!state.reported) {
                    state.reported = true;
                    NativeLoadReporter.reportLoadFailed(libName, caller, throwable);
                }
                return false;
            }
        }
    }

    public static boolean isLoaded(String libName) {
        if (TextUtils.isEmpty(libName)) {
            return false;
        }
        // Uses get rather than getState, so querying an unknown name adds no entry and yields
        // false.
        synchronized (LOAD_STATES) {
            LoadState state = LOAD_STATES.get(libName);
            return state != null && state.loaded;
        }
    }

    private static LoadState getState(String libName) {
        synchronized (LOAD_STATES) {
            LoadState state = LOAD_STATES.get(libName);
            if (state == null) {
                state = new LoadState();
                LOAD_STATES.put(libName, state);
            }
            return state;
        }
    }

    private static String safeMessage(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        String message = throwable.getMessage();
        // Falls back to toString when the throwable has no message, so the log never shows a bare
        // null.
        return message == null ? throwable.toString() : message;
    }

    private static String safeText(String text) {
        return text == null ? "" : text;
    }

    private static final class LoadState {
        private volatile boolean loaded;
        private boolean attempted;
        private boolean reported;
        private String errorType = "";
        private String errorMessage = "";
    }
}
