package com.fenletix.network.diagnostics.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.lifecycle.LiveData;

/**
 * 基于 ConnectivityManager 的实时网络监听器。
 * <p>
 * 该类继承自 {@link androidx.lifecycle.LiveData}，当有监听者（Observer）活跃时才注册网络监听，
 * 避免不必要的资源消耗。核心功能：
 * 1. 主动快照查询（snapshot方法），用于UI初始化时获取当前网络状态。
 * 2. 被动监听网络变化，包括网络可用、能力变化和网络丢失事件。
 * 3. 根据传输类型（WIFI/蜂窝/以太网）和是否验证通过（NET_CAPABILITY_VALIDATED）
 *    构建State对象并推送。
 * <p>
 * 生命周期感知：
 * - onActive() 时注册监听并推送初始状态。
 * - onInactive() 时取消监听，防止内存泄漏。
 */
public class NetworkMonitor extends LiveData<NetworkMonitor.State> {

    /**
     * 网络状态快照数据结构。
     * <p>
     * 包含三个字段：
     * - connected：是否有网络连接。
     * - hasInternet：是否具备真实互联网访问能力（API 23+时为NET_CAPABILITY_VALIDATED）。
     * - type：网络类型描述字符串（"WIFI"/"CELLULAR"/"ETHERNET"/"UNKNOWN"/"NONE"）。
     * <p>
     * 字段均为final，对象创建后不可修改。
     */
    public static class State {
        /** 是否有任何网络连接。 */
        public final boolean connected;
        /** 是否具备真实的互联网访问能力（API 23+时要求NET_CAPABILITY_VALIDATED）。 */
        public final boolean hasInternet;
        /** 网络类型描述（WIFI/CELLULAR/ETHERNET/UNKNOWN/NONE）。 */
        public final String type;

        /**
         * Private, so only this class can create State values.
         */
        private State(boolean connected, boolean hasInternet, String type) {
            this.connected = connected;
            this.hasInternet = hasInternet;
            this.type = type;
        }
    }

    /** 系统连接管理器，用于查询和注册网络状态监听。 */
    private final ConnectivityManager cm;
    /** 网络状态变化回调。 */
    private ConnectivityManager.NetworkCallback callback;

    /**
     * 构造函数。
     * <p>
     * 传入Context后，通过getApplicationContext()获取ConnectivityManager实例，
     * 避免持有Activity引用导致内存泄漏。
     *
     * @param context 应用上下文，用于获取系统服务
     */
    public NetworkMonitor(Context context) {
        this.cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * 主动快照查询当前网络状态。
     * <p>
     * API 23（M）及以上使用getActiveNetwork() + getNetworkCapabilities()获取精确信息；
     * 低版本回退到getActiveNetworkInfo()（已废弃但兼容）。
     * 快照不订阅回调，适用于UI初始化时的一次性状态获取。
     *
     * @return 当前网络状态的快照
     */
    public State snapshot() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // API 23+ 使用新的 NetworkCapabilities API 获取精确状态
            Network n = cm.getActiveNetwork();
            // A null active network yields null capabilities, which buildState turns into the
            // disconnected "NONE" state.
            NetworkCapabilities nc = n != null ? cm.getNetworkCapabilities(n) : null;
            return buildState(nc);
        } else {
            // API 23以下回退到旧的 NetworkInfo API
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // On this path the type is only ever "UNKNOWN" or "NONE", and hasInternet always
            // equals connected.
            boolean conn = ni != null && ni.isConnected();
            // 旧版本无法精确判断是否有真实互联网访问，因此hasInternet = connected
            return new State(conn, conn, conn ? "UNKNOWN" : "NONE");
        }
    }
    /**
     * 当LiveData进入活跃状态（有Observer订阅）时调用。
     * <p>
     * 执行以下操作：
     * 1. 立即推送当前网络状态快照（避免等待第一次监听回调）。
     * 2. 注册NetworkCallback监听网络变化。
     * API 24+使用registerDefaultNetworkCallback监听默认网络变化；
     * 低版本使用registerNetworkCallback + NetworkRequest匹配互联网可用网络。
     */
    @Override
    protected void onActive() {
        // 首次激活即推送当前快照，确保订阅者立即获得初始状态
        postValue(snapshot());
        // A new callback is made on each activation. Registering one instance twice fails, and
        // onInactive unregisters whichever callback was stored last.
        callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // 网络可用时获取其能力并推送状态
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) postValue(snapshot());
                else postState(cm.getNetworkCapabilities(network));
            }

            // Validation usually completes after onAvailable, so this is where hasInternet changes
            // to true.
            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                // 网络能力变化时推送新状态
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) postValue(snapshot());
                else postState(networkCapabilities);
            }

            // On the pre-N path every internet-capable network is tracked, so the active network
            // is re-read instead of trusting the event's network.
            @Override
            public void onLost(Network network) {
                // 网络丢失时推送断网状态
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) postValue(snapshot());
                else postValue(new State(false, false, "NONE"));
            }
        };
        // 根据Android版本选择合适的注册方式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 使用默认网络回调，自动跟随系统默认网络切换
            cm.registerDefaultNetworkCallback(callback);
        } else {
            // 低版本使用NetworkRequest手动注册，只监听支持互联网能力的网络
            NetworkRequest req = new NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
            // Pre-N fallback: called for any network with NET_CAPABILITY_INTERNET, not just the
            // default one.
            cm.registerNetworkCallback(req, callback);
        }
    }

    /**
     * 当LiveData进入非活跃状态（无Observer订阅）时调用。
     * <p>
     * 取消网络监听，释放系统资源，防止内存泄漏。
     */
    @Override
    protected void onInactive() {
        // 在进入非活跃状态时取消网络监听，避免不必要的后台资源消耗
        cm.unregisterNetworkCallback(callback);
    }

    /**
     * 根据网络能力对象构建并推送State。
     *
     * @param nc 网络能力对象，可能为null
     */
    private void postState(NetworkCapabilities nc) {
        // postValue may be called from the callback thread. Values posted in quick succession are
        // coalesced, so observers may only see the latest.
        postValue(buildState(nc));
    }

    /**
     * 根据NetworkCapabilities构建State对象（私有工厂方法）。
     * <p>
     * 判断逻辑：
     * 1. 能力对象非空即视为connected。
     * 2. hasInternet需要同时满足NET_CAPABILITY_INTERNET和NET_CAPABILITY_VALIDATED（API 23+）。
     * 3. 根据传输类型区分WIFI/CELLULAR/ETHERNET/UNKNOWN。
     *
     * @param nc 网络能力对象，可能为null
     * @return 构建好的State对象
     */
    private State buildState(NetworkCapabilities nc) {
        // 无网络能力信息 → 断网状态
        if (nc == null) return new State(false, false, "NONE");
        // 检查是否有互联网能力标记
        boolean internet = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // API 23+需要额外检查是否通过网络验证（区分"已连接但无外网"的假象）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without VALIDATED, a network that is connected but lacks working internet access
            // would report hasInternet = true.
            internet = internet && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        // A transport other than the three below leaves the type "UNKNOWN" while connected is
        // true.
        String type = "UNKNOWN";
        // 根据传输类型确定网络类型描述
        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) type = "WIFI";
        else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) type = "CELLULAR";
        else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) type = "ETHERNET";
        // Any non-null capability set counts as connected, whatever its internet or validation
        // state.
        return new State(true, internet, type);
    }
}
