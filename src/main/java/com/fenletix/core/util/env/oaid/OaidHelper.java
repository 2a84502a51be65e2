package com.fenletix.core.util.env.oaid;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fenletix.core.oaid.OaidCallback;
import com.fenletix.core.oaid.Oaid_251_Helper;
import com.fenletix.core.oaid.common.IOaidObserver;
import com.fenletix.core.oaid.common.OaidApi;
import com.fenletix.core.oaid.common.OaidFactory;
import com.fenletix.core.oaid.impl.Msa_2_5_1_helper;
import com.fenletix.core.util.log.GSLogger;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * OAID entry point for EnvUtils. loadSo loads the MSA 2.x native library when the app ships it;
 * loadOaid asks MSA 2.x first (when loaded), then the vendor source OaidFactory picks for this
 * ROM, then MSA 1.0.25, moving on whenever a source gives no id. It returns at once and ends in
 * exactly one callback: onSuccess with the first id, or onFailed when no source gives one or
 * TIMEOUT_MS passes.
 */
public class OaidHelper {

    /** Upper bound of one lookup; below EnvUtils' 2 s wait, so its fallback still runs. */
    private static final long TIMEOUT_MS = 1500L;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean msaLoaded = false;

    private static final class InstanceHolder {
        private static final OaidHelper instance = new OaidHelper();
    }

    public static OaidHelper getInstance() {
        return InstanceHolder.instance;
    }

    private OaidHelper() {
    }

    /**
     * Loads libmsaoaidsec.so through Oaid_251_Helper when it is in the app; a failed load leaves
     * MSA 2.x out of loadOaid.
     */
    public void loadSo(Application application) {
        if (application == null || msaLoaded || !Msa_2_5_1_helper.getInstance().isSoInMyApp()) {
            return;
        }
        try {
            Oaid_251_Helper.getInstance().loadApplication(application);
            msaLoaded = true;
        } catch (Throwable e) {
            // UnsatisfiedLinkError (wrong ABI, broken install) or SecurityException.
            GSLogger.coreW("[oaid] msa library not loaded: %s", e.toString());
        }
    }

    public void loadOaid(Context context, OaidCallback callback) {
        if (callback == null) {
            return;
        }
        if (context == null) {
            callback.onFailed();
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final Request request = new Request(callback);
        mainHandler.postDelayed(request, TIMEOUT_MS);
        if (msaLoaded) {
            loadFromMsa(appContext, request);
        } else {
            loadFromVendors(appContext, request);
        }
    }

    /**
     * MSA 2.x keeps the VAID and AAID; an empty OAID or a failure moves on to the vendors.
     */
    private void loadFromMsa(final Context context, final Request request) {
        final AtomicBoolean movedOn = new AtomicBoolean(false);
        try {
            Oaid_251_Helper.getInstance().getDeviceIds(context, new OaidCallback() {
                @Override
                public void onSuccess(String oaid, String vaid, String aaid) {
                    if (!TextUtils.isEmpty(oaid)) {
                        GSLogger.coreD("[oaid] source=MdidSdk_2.x");
                        request.succeed(oaid, vaid == null ? "" : vaid, aaid == null ? "" : aaid);
                    } else if (movedOn.compareAndSet(false, true)) {
                        loadFromVendors(context, request);
                    }
                }

                @Override
                public void onFailed() {
                    if (movedOn.compareAndSet(false, true)) {
                        loadFromVendors(context, request);
                    }
                }
            });
        } catch (Throwable e) {
            GSLogger.coreW("[oaid] msa error: %s", e.toString());
            if (movedOn.compareAndSet(false, true)) {
                loadFromVendors(context, request);
            }
        }
    }

    private void loadFromVendors(Context context, Request request) {
        List<OaidApi> sources = Arrays.asList(OaidFactory.createImpl(context), OaidFactory.createMdidSdk_1_0_25Impl());
        loadFrom(context, sources, 0, request);
    }

    /**
     * Asks the first supported source from index on; its empty answer continues with the next.
     */
    private void loadFrom(final Context context, final List<OaidApi> sources, int index, final Request request) {
        for (int i = index; i < sources.size() && !request.isDone(); i++) {
            OaidApi source = sources.get(i);
            try {
                if (!source.support(context)) {
                    continue;
                }
                final int next = i + 1;
                source.getOaid(context, new IOaidObserver() {
                    @Override
                    public void onOaidLoaded(Oaid oaid) {
                        if (oaid != null && !TextUtils.isEmpty(oaid.getOaid())) {
                            GSLogger.coreD("[oaid] source=%s", oaid.getName());
                            request.succeed(oaid.getOaid(), "", "");
                        } else {
                            loadFrom(context, sources, next, request);
                        }
                    }
                });
                return;
            } catch (Throwable e) {
                GSLogger.coreW("[oaid] %s error: %s", source.getName(), e.toString());
            }
        }
        request.fail();
    }

    /**
     * One lookup: the first of succeed, fail or the timeout (run) reaches the callback, the others
     * are ignored.
     */
    private final class Request implements Runnable {
        private final OaidCallback callback;
        private final AtomicBoolean done = new AtomicBoolean(false);

        Request(OaidCallback callback) {
            this.callback = callback;
        }

        boolean isDone() {
            return done.get();
        }

        void succeed(String oaid, String vaid, String aaid) {
            if (finish()) {
                callback.onSuccess(oaid, vaid, aaid);
            }
        }

        void fail() {
            if (finish()) {
                callback.onFailed();
            }
        }

        @Override
        public void run() {
            if (finish()) {
                GSLogger.coreD("[oaid] timed out after %d ms", TIMEOUT_MS);
                callback.onFailed();
            }
        }

        private boolean finish() {
            if (!done.compareAndSet(false, true)) {
                return false;
            }
            mainHandler.removeCallbacks(this);
            return true;
        }
    }
}
