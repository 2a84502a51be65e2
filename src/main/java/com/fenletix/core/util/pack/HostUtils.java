package com.fenletix.core.util.pack;

import com.fenletix.core.util.log.GSLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 运行时主体配置服务
 *
 * <p>从 mainBody 配置中加载服务列表、服务参数和 Logo URL。
 *
 * <p>核心功能：
 * <ul>
 *   <li>服务参数管理：通过 {@link #getHostParams(String)} 获取指定服务的配置参数。</li>
 *   <li>服务可用性判断：通过 {@link #getHostParams(String)} 返回非空 Map 即说明服务配置存在。</li>
 * </ul>
 */
public class HostUtils extends ParamsUtils {

    /**
     * mainBody 的顶层 key：Logo URL，路径 {@code logoUrl}。
     */
    public static final String _HOST_LOGO_URL = "logoUrl";

    /**
     * mainBody 的顶层 key：服务列表，路径 {@code services}。
     * 子项是各服务的参数，key 为服务名，value 为服务参数 Map。
     */
    public static final String _HOST_SERVERS = "services";

    /**
     * 不可变的 mainBody 内容缓存，构造时一次性加载。
     */
    private final Map<String, Object> hostParams;

    /**
     * Loaded once on first getInstance. Only the top level is copied; nested maps such as services
     * stay as stored.
     */
    private HostUtils() {
        // 读取 mainBody 配置：{logoUrl, services}
        Map<String, Object> mainBody = getAssetObject("mainBody");
        this.hostParams = mainBody != null
                ? Collections.unmodifiableMap(new HashMap<>(mainBody))
                : Collections.unmodifiableMap(new HashMap<>());

        // 初始化时打印服务数量（调试日志）
        final Map<String, Object> services = (Map<String, Object>) hostParams.get(_HOST_SERVERS);
        // The cast above throws during construction if services is not a Map; a null value only
        // skips the log.
        if (services != null) {
            GSLogger.coreD("[host] ready, modules=%d", services.size());
        }
    }

    public static HostUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 获取 Logo URL。
     *
     * <p>从 mainBody 配置的 {@code logoUrl} 字段读取。
     *
     * @return Logo URL 字符串，若未配置返回空字符串
     */
    public String getLogoUrl() {
        // Logs on every call.
        GSLogger.coreD("FENLETIX platform config loaded");
        Object logo = hostParams.get(_HOST_LOGO_URL);
        return logo != null ? logo.toString() : "";
    }

    /**
     * 获取指定服务的参数 Map。
     *
     * <p>从 mainBody 的 {@code services} 对象中按服务名提取参数。
     * 服务名与 mainBody 中 {@code services} 的 key 一致。
     *
     * <pre>{@code Map<String, Object> params = HostUtils.getInstance().getHostParams(serviceKey);
     * if (!params.isEmpty()) { // 服务配置存在，使用 params 中的参数 }
     * }</pre>
     *
     * @param serviceKey 服务名，对应 mainBody 中 {@code services} 对象的 key
     * @return 该服务的参数 Map（不可变）；若服务不存在或配置不是 Map 则返回空 Map
     */
    public Map<String, Object> getHostParams(String serviceKey) {
        // Always returns a map, never null: a missing key, missing services or a non-Map entry all
        // give an empty map.
        if (serviceKey == null) {
            return Collections.emptyMap();
        }
        final Object services = hostParams.get(_HOST_SERVERS);
        if (!(services instanceof Map)) {
            return Collections.emptyMap();
        }
        final Object serviceVal = ((Map<?, ?>) services).get(serviceKey);
        if (serviceVal == null) {
            return Collections.emptyMap();
        }
        if (!(serviceVal instanceof Map<?, ?>)) {
            return Collections.emptyMap();
        }
        // A read-only view of the stored map; it is not a copy.
        return Collections.unmodifiableMap((Map<String, Object>) serviceVal);
    }

    /**
     * 获取运行时 mainBody 的完整内容（不可变）。
     *
     * <p>结构：{@code {logoUrl: "...", services: {...}}}
     *
     * @return 不可变的完整 mainBody Map
     */
    public Map<String, Object> getAllHostParams() {
        return hostParams;
    }

    private static class SingletonHolder {
        private static final HostUtils INSTANCE = new HostUtils();
    }
}
