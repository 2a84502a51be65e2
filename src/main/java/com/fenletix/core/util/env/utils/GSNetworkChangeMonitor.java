/*
 * Keeps the "net_type" entry of EnvPool set to "WIFI", "4G" or "Unknown" as connectivity changes.
 * init takes the first non-null Activity and stores its Application and ConnectivityManager. It
 * then registers lifecycle callbacks that track live activities. On API 21 and up it registers a
 * NetworkCallback; on older releases it takes a single reading through NetworkInfo. When the last
 * tracked activity is destroyed, stopMonitoring unregisters both callbacks and resets state, so a
 * later init starts a fresh session.
 */
package com.fenletix.core.util.env.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;

import com.fenletix.core.util.env.pool.EnvPool;
import com.fenletix.core.util.log.GSLogger;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class GSNetworkChangeMonitor {
    /**
     * Guards init against re-entry. It is set back to false only by stopMonitoring.
     */
    private volatile boolean isInitialized = false;
    /**
     * Static, so it is shared by all callbacks and kept across stopMonitoring. Only onAvailable
     * writes it.
     */
    private static volatile NetworkCapabilities cachedCapabilities;
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    private Application application;
    /**
     * Weak keys let a destroyed activity be collected even if onActivityDestroyed never removes
     * it. The synchronized wrapper covers access from init, the lifecycle callbacks and
     * stopMonitoring.
     */
    private final Set<Activity> trackedActivities = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialisation
     * makes that thread-safe.
     */
    private static final class SingletonHolder {
        private static final GSNetworkChangeMonitor INSTANCE = new GSNetworkChangeMonitor();
    }

    public static GSNetworkChangeMonitor getInstance() {
        return GSNetworkChangeMonitor.SingletonHolder.INSTANCE;
    }

    /**
     * Only the first call with a non-null activity has any effect. Further calls return at once
     * until stopMonitoring resets isInitialized.
     */
    public synchronized void init(Activity activity) {
        if (activity == null) {
            return;
        }
        if (isInitialized) {
            return;
        }
        isInitialized = true;
        application = activity.getApplication();
        trackedActivities.clear();
        // The starting activity is added by hand because it was created before the lifecycle
        // callbacks existed, so onActivityCreated never fires for it.
        trackedActivities.add(activity);
        connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        registerActivityLifecycleCallback();
        startMonitoring(activity);
    }

    private void startMonitoring(Activity activity) {
        // Below API 21 there is no callback, so net_type is written once and never updated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final NetworkRequest.Builder builder = new NetworkRequest.Builder();
            // Multiple transport types are OR'ed, so any Wi-Fi or cellular network with internet
            // capability matches.
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);

            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    // Get transport info immediately within this scope
                    String transport = "Unknown";
                    try {
                        // The cache is replaced when it is empty or differs from the new network's
                        // capabilities. For example, if the cache holds Wi-Fi capabilities and a
                        // cellular network becomes available, the cache becomes cellular and
                        // net_type becomes "4G". getNetworkCapabilities may return null, which
                        // leaves transport as "Unknown".
                        if (cachedCapabilities == null || !cachedCapabilities.equals(connectivityManager.getNetworkCapabilities(network))) {
                            cachedCapabilities = connectivityManager.getNetworkCapabilities(network);
                        }
                        if (cachedCapabilities != null) {
                            // A network with both transports reports "WIFI".
                            if (cachedCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                transport = "WIFI";
                            } else if (cachedCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                                transport = "4G";
                            }
                        }
                    } catch (Throwable t) {
                        // Handle exception during transport type check
                        GSLogger.coreD("Network available, Throwable: %s", t.getMessage());
                    }

                    // Written even after a caught Throwable; in that case the value is "Unknown".
                    EnvPool.getInstance().setEnvInfo("net_type", transport);
                }

                @Override
                public void onLost(Network network) {
                    GSLogger.coreD("Network lost");
                    // Fall back to any other matching network that is still connected, else the default value
                    String transport = "Unknown";
                    try {
                        // The lost network is skipped, so the value reflects only networks that
                        // are still up.
                        transport = remainingTransport(network);
                    } catch (Throwable t) {
                        GSLogger.coreD("Network lost, Throwable: %s", t.getMessage());
                    }
                    EnvPool.getInstance().setEnvInfo("net_type", transport);
                }
            };
            connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
        } else {
            belowApi21NetworkType(activity);
        }
    }

    /**
     * Wi-Fi is preferred whatever the order of getAllNetworks. The first internet-capable Wi-Fi
     * network returns at once, while a cellular match is only remembered. For example, [cellular,
     * wifi] gives "4G" after the first entry and then returns "WIFI". A null manager, as after
     * stopMonitoring, gives "Unknown".
     */
    private String remainingTransport(Network lost) {
        ConnectivityManager cm = connectivityManager;
        String transport = "Unknown";
        if (cm == null) {
            return transport;
        }
        for (Network n : cm.getAllNetworks()) {
            if (n.equals(lost)) {
                continue;
            }
            NetworkCapabilities caps = cm.getNetworkCapabilities(n);
            if (caps == null || !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                continue;
            }
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return "WIFI";
            }
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                transport = "4G";
            }
        }
        return transport;
    }

    public void registerActivityLifecycleCallback() {
        // The null check on lifecycleCallbacks stops a second registration if this method is
        // called again.
        if (application != null && lifecycleCallbacks == null) {
            lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    trackedActivities.add(activity);
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    trackedActivities.remove(activity);
                    // Destroying the last tracked activity tears down all monitoring. Network
                    // updates then stop until init is called again.
                    if (trackedActivities.isEmpty()) {
                        stopMonitoring();
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) { }

                @Override
                public void onActivityResumed(Activity activity) { }

                @Override
                public void onActivityPaused(Activity activity) { }

                @Override
                public void onActivityStopped(Activity activity) { }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            };
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    /**
     * Synchronized with init, so a teardown cannot interleave with setup. cachedCapabilities is
     * deliberately left in place.
     */
    public synchronized void stopMonitoring() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && connectivityManager != null) {
            if (networkCallback != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
                networkCallback = null;
            }
        }
        if (application != null && lifecycleCallbacks != null) {
            try {
                // A failure here is logged, and the reference is still cleared so a later init can
                // register afresh.
                application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            } catch (Exception e) {
                GSLogger.coreD("unregister lifecycle callback error: %s", e.getMessage());
            }
            lifecycleCallbacks = null;
        }
        connectivityManager = null;
        application = null;
        trackedActivities.clear();
        isInitialized = false;
    }

    /**
     * Reads the ConnectivityManager from the given context rather than the field. Only a connected
     * Wi-Fi or mobile network is mapped; any other type, no active network, or a caught exception
     * writes "Unknown".
     */
    public void belowApi21NetworkType(Context context) {
        String networkType = "Unknown";
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();

            if (info != null && info.isAvailable() && info.isConnected()) {
                switch (info.getType()) {
                    case ConnectivityManager.TYPE_WIFI:
                        networkType = "WIFI";
                        break;
                    case ConnectivityManager.TYPE_MOBILE:
                        networkType = "4G";
                        break;
                }
            }
        } catch (Exception e) {
            GSLogger.coreD("Network belowApi21 exception: %s", e.getMessage());
        }
        EnvPool.getInstance().setEnvInfo("net_type", networkType);
    }
}
