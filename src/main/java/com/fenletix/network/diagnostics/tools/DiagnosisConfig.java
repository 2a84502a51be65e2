/*
 * Holds the settings for one diagnosis run: the primary and parked domain, the TCP port, per-check
 * timeouts, latency and MTR thresholds, and a log upload URL. The private constructor fills in
 * defaults (port 443, DNS 5000 ms, latency 500 ms, TCP 500 ms, HTTP 2000 ms, 30 hops, last hop 200
 * ms, loss 0.05). Builder setters write straight into one wrapped instance, and build() checks
 * only that domain is non-blank before returning that same instance. No setter checks ranges.
 */
package com.fenletix.network.diagnostics.tools;

/**
 * 网络诊断配置类，采用Builder模式构建配置实例。
 * <p>
 * 该类封装了诊断时所需的所有可调参数，包括目标域名、端口、各种超时设置、阈值等。
 * 通过Builder模式，调用方可以只设置需要变更的参数，其余使用默认值，避免构造函数参数爆炸问题。
 * 该类本身不提供setter，构建后只能读取配置。
 */
public class DiagnosisConfig {
    
    /**
     * 默认的TCP端口号（HTTPS端口）。
     */
    private static final int DEFAULT_PORT = 443;
    
    /**
     * 默认的DNS解析超时时间，单位毫秒。
     */
    private static final int DEFAULT_DNS_TIMEOUT_MS = 5000;
    
    /**
     * 默认的高延迟阈值，单位毫秒。
     */
    private static final int DEFAULT_LATENCY_THRESHOLD_MS = 500;
    
    /**
     * 默认的TCP连接超时时间，单位毫秒。在此时间内未完成三次握手则判定TCP连接失败。
     */
    private static final int DEFAULT_TCP_TIMEOUT_MS = 500;
    
    /**
     * 默认的HTTP请求超时时间，单位毫秒。
     */
    private static final int DEFAULT_HTTP_TIMEOUT_MS = 2000;
    
    /**
     * 默认的MTR（路由追踪）最大跳转跳数。
     */
    private static final int DEFAULT_MTR_MAX_HOPS = 30;
    
    /**
     * 默认的MTR最后一跳延迟阈值，单位毫秒。
     */
    private static final int DEFAULT_MTR_LAST_HOP_THRESHOLD_MS = 200;
    
    /**
     * 默认的MTR丢包率阈值，5%（0.05）。
     */
    private static final float DEFAULT_MTR_PACKET_LOSS_THRESHOLD = 0.05f;
    
    /** 待诊断的主域名或IP地址。为必填项，build()时若为空会抛出异常 */
    private String domain;
    
    /** 备用域名，可选。启用备用域名时作为诊断目标 */
    private String domainParked;
    
    /** TCP连接测试的目标端口。默认443（HTTPS），可根据实际需求在Builder中修改 */
    private int port;
    
    /** DNS解析超时时间，单位毫秒。 */
    private int dnsTimeoutMs;
    
    /** 高延迟判定阈值，单位毫秒。 */
    private int latencyThresholdMs;
    
    /** TCP连接超时时间，单位毫秒。 */
    private int tcpTimeoutMs;
    
    /** HTTP请求超时时间，单位毫秒。 */
    private int httpTimeoutMs;
    
    /** MTR路由追踪最大跳转跳数。 */
    private int mtrMaxHops;
    
    /** MTR最后一跳延迟阈值，单位毫秒。 */
    private int mtrLastHopThresholdMs;
    
    /** MTR丢包率阈值（0~1之间的浮点数，如0.02代表2%）。 */
    private float mtrPacketLossThreshold;
    
    /**
     * 日志上传接口地址。
     */
    private String logUploadUrl;
    
    /**
     * 私有构造函数，仅允许通过Builder模式创建实例。
     * <p>
     * 初始化所有字段为默认值，后续由Builder的setter方法覆盖。
     * 将构造函数设为private可以确保调用方必须通过Builder创建实例，
     * 保证每个配置实例都经过完整校验（如domain非空）。
     */
    private DiagnosisConfig() {
        // 初始化端口为默认的HTTPS端口
        this.port = DEFAULT_PORT;
        // 初始化各项超时和阈值为默认值，确保即使Builder中未设置，也有合理的默认行为
        this.dnsTimeoutMs = DEFAULT_DNS_TIMEOUT_MS;
        // The latency threshold and the TCP timeout share the value 500 but are independent
        // settings; changing one does not affect the other.
        this.latencyThresholdMs = DEFAULT_LATENCY_THRESHOLD_MS;
        this.tcpTimeoutMs = DEFAULT_TCP_TIMEOUT_MS;
        this.httpTimeoutMs = DEFAULT_HTTP_TIMEOUT_MS;
        this.mtrMaxHops = DEFAULT_MTR_MAX_HOPS;
        this.mtrLastHopThresholdMs = DEFAULT_MTR_LAST_HOP_THRESHOLD_MS;
        // This is a fraction, so 0.05 means 5%. Passing 5 would mean 500%.
        this.mtrPacketLossThreshold = DEFAULT_MTR_PACKET_LOSS_THRESHOLD;
    }
    
    /**
     * 创建一个新的Builder实例，用于构建DiagnosisConfig。
     * <p>
     * 通过Builder模式，调用方可以链式调用各个setter方法来配置参数，
     * 最后调用build()方法生成最终的配置实例，并在build()时进行统一的完整性校验。
     *
     * @return 一个新的DiagnosisConfig.Builder实例
     */
    public static Builder builder() {
        // Each call wraps a fresh config holding the defaults, so two builders never share state.
        return new Builder();
    }
    
    /**
     * 获取主域名地址。
     * <p>该域名作为默认的诊断对象；启用备用域名时，改用domainParked进行诊断。</p>
     *
     * @return 主域名或IP地址字符串
     */
    public String getDomain() {
        // This is non-null and non-blank only for instances returned by build(). Surrounding
        // spaces are kept, because build() trims only for the check.
        return domain;
    }
    
    /**
     * 获取备用域名地址。
     * <p>该字段可能为空，调用方应在使用前检查。</p>
     *
     * @return 备用域名字符串，可能为null
     */
    public String getDomainParked() {
        // This is never validated and stays null unless set. DiagnosisSDK uses it as the target
        // when the backup domain is enabled, so that path must handle null itself.
        return domainParked;
    }
    
    /**
     * 获取TCP连接测试的目标端口号。
     *
     * @return 端口号，默认443
     */
    public int getPort() {
        // Not range-checked. A value such as 70000 reaches TcpChecker, where the InetSocketAddress
        // constructor throws inside the try and the item is marked ERROR.
        return port;
    }
    
    /**
     * 获取DNS解析超时时间，单位毫秒。
     * <p>DNS解析是网络请求的第一步，需要将域名转换为IP地址。</p>
     *
     * @return DNS解析超时时间（毫秒）
     */
    public int getDnsTimeoutMs() {
        return dnsTimeoutMs;
    }
    
    /**
     * 获取高延迟判定阈值，单位毫秒。
     *
     * @return 延迟阈值（毫秒）
     */
    public int getLatencyThresholdMs() {
        return latencyThresholdMs;
    }
    
    /**
     * 获取TCP连接超时时间，单位毫秒。
     * <p>TCP三次握手需要在此时间内完成，否则判定TCP连接失败。</p>
     *
     * @return TCP连接超时时间（毫秒）
     */
    public int getTcpTimeoutMs() {
        // Passed as the Socket.connect timeout, where 0 means wait with no limit.
        return tcpTimeoutMs;
    }
    
    /**
     * 获取HTTP请求超时时间，单位毫秒。
     *
     * @return HTTP请求超时时间（毫秒）
     */
    public int getHttpTimeoutMs() {
        return httpTimeoutMs;
    }
    
    /**
     * 获取MTR路由追踪的最大跳转跳数。
     * <p>设置过大会增加检测耗时，设置过小可能无法覆盖完整路径。</p>
     *
     * @return 最大跳转跳数
     */
    public int getMtrMaxHops() {
        return mtrMaxHops;
    }
    
    /**
     * 获取MTR最后一跳延迟阈值，单位毫秒。
     *
     * @return 最后一跳延迟阈值（毫秒）
     */
    public int getMtrLastHopThresholdMs() {
        return mtrLastHopThresholdMs;
    }
    
    /**
     * 获取MTR丢包率阈值。
     * <p>取值范围为0~1，例如0.02代表2%。</p>
     *
     * @return 丢包率阈值（0~1之间的浮点数）
     */
    public float getMtrPacketLossThreshold() {
        return mtrPacketLossThreshold;
    }
    
    /**
     * 获取日志上传的服务端URL。
     *
     * @return 日志上传URL，可能为null
     */
    public String getLogUploadUrl() {
        // There is no default; this stays null unless the builder sets it.
        return logUploadUrl;
    }
    
    
    /**
     * DiagnosisConfig 的建造者类，采用Builder模式。
     * <p>通过链式调用设置各参数后调用build()生成最终的DiagnosisConfig实例。
     * 该类是DiagnosisConfig的静态内部类，可以访问外部类的私有字段和方法。</p>
     */
    public static class Builder {
        /**
         * Setters change this one object, and build() returns it without copying, so calls after
         * build() also alter the config already returned.
         */
        private final DiagnosisConfig config;
        
        public Builder() {
            this.config = new DiagnosisConfig();
        }
        
        /**
         * Stored as given, with no trimming and no null check; the check happens only in build().
         */
        public Builder domain(String primaryDomain) {
            config.domain = primaryDomain;
            return this;
        }
        
        public Builder domainParked(String domainParked) {
            config.domainParked = domainParked;
            return this;
        }
        
        /**
         * Accepts any int; an invalid port fails later, at connect time.
         */
        public Builder port(int port) {
            config.port = port;
            return this;
        }
        
        public Builder dnsTimeoutMs(int dnsTimeoutMs) {
            config.dnsTimeoutMs = dnsTimeoutMs;
            return this;
        }
        
        public Builder latencyThresholdMs(int latencyThresholdMs) {
            config.latencyThresholdMs = latencyThresholdMs;
            return this;
        }
        
        public Builder tcpTimeoutMs(int tcpTimeoutMs) {
            config.tcpTimeoutMs = tcpTimeoutMs;
            return this;
        }
        
        public Builder httpTimeoutMs(int httpTimeoutMs) {
            config.httpTimeoutMs = httpTimeoutMs;
            return this;
        }
        
        public Builder mtrMaxHops(int mtrMaxHops) {
            config.mtrMaxHops = mtrMaxHops;
            return this;
        }
        
        public Builder mtrLastHopThresholdMs(int mtrLastHopThresholdMs) {
            config.mtrLastHopThresholdMs = mtrLastHopThresholdMs;
            return this;
        }
        
        /**
         * Expects a value between 0 and 1, not a percentage number.
         */
        public Builder mtrPacketLossThreshold(float mtrPacketLossThreshold) {
            config.mtrPacketLossThreshold = mtrPacketLossThreshold;
            return this;
        }
        
        /**
         * 设置日志上传的服务端URL。
         *
         * @param logUploadUrl 日志上传URL
         * @return 当前Builder实例，支持链式调用
         */
        public Builder logUploadUrl(String logUploadUrl) {
            config.logUploadUrl = logUploadUrl;
            return this;
        }
        
        /**
         * 构建并返回DiagnosisConfig实例。
         * <p>在构建前会校验必填字段（如domain）是否已设置，
         * 未设置时抛出IllegalStateException，避免生成无效配置。</p>
         *
         * @return 构建好的DiagnosisConfig实例
         * @throws IllegalStateException 当必填字段（如primaryDomain）未设置时抛出
         */
        public DiagnosisConfig build() {
            // 校验主域名为必填项，避免无目标的诊断配置
            if (config.domain == null || config.domain.trim().isEmpty()) {
                // Thrown for null, for "", and for whitespace-only input such as "  ", since
                // trim() reduces that to empty.
                throw new IllegalStateException("primaryDomain must not be empty");
            }
            // Optional fields such as domainParked and logUploadUrl may still be null at this
            // point.
            return config;
        }
    }
}
