/*
 * Checks a primary and a backup address, then opens the network diagnosis activity. The addresses
 * and a few state flags live in a lazily created singleton. Other code reads them through the
 * accessors, and stripProtocol reduces an address to its host.
 */
package com.fenletix.network.diagnostics;

import android.content.Intent;

import com.gs.sdk.FENLETIX;

import java.net.URL;
import java.util.Map;

/**
 * 网络诊断SDK
 */

public class NetworkDiagnosisSDK {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private volatile static NetworkDiagnosisSDK instance;
    private String domain; // 主域名
    private String domainParked; // 备址
    private Intent intent;
    private volatile boolean isUsedBackupDomain = false; // 备址是否启用
    private volatile boolean iSNetworkDiagnosticsActivityShowing = false; // 网络诊断页面是否正在展示
    private volatile long clickTime = 0L;

    public static NetworkDiagnosisSDK getInstance() {
        if (instance == null) {
            synchronized (NetworkDiagnosisSDK.class) {
                if (instance == null) {
                    instance = new NetworkDiagnosisSDK();
                }
            }
        }
        return instance;
    }

    /**
     * 显示网络诊断对话框
     */
    public void showNetworkDiagnosticsDialog(Map<String, Object> params) {

        // Both keys must be present. A key mapped to null passes here and then fails URL parsing
        // below.
        if (params == null || !params.containsKey("domain") || !params.containsKey("domainParked")) {
            DiagnosisLog.d("", "showNetworkDiagnosticsDialog: params is null");
            FENLETIX.getInstance().onFailListenerResult(10072102, "netDiagnosis", "参数不能为空");
            return;
        }

        // 点击间隔
        if (System.currentTimeMillis() - clickTime < 1000) {
            DiagnosisLog.d("", "showNetworkDiagnosticsDialog: click too fast !");
            return;
        } else {
            clickTime = System.currentTimeMillis();
        }

        // Built once and reused for every later launch.
        if (intent == null) {
            intent = new Intent(FENLETIX.getInstance().getContext(), NetworkDiagnosticsActivity.class);
        }
        // Stored before validation, so the getters return these values even when the format check
        // fails.
        domain = (String) params.get("domain");
        domainParked = (String) params.get("domainParked");
        DiagnosisLog.d("", "showNetworkDiagnosticsDialog: domain=" + this.domain + ", domainParked=" + domainParked);

        try {
            URL domainUrl = new URL(domain);
            URL domainParkedUrl = new URL(domainParked);

            if ((domainUrl.getProtocol().equals("http") || domainUrl.getProtocol().equals("https"))
                    && (domainParkedUrl.getProtocol().equals("http") || domainParkedUrl.getProtocol().equals("https"))) {
                // If the activity is already marked as showing, the call ends without reporting
                // anything.
                if (!isNetworkDiagnosticsActivityShowing()) {
                    // 显示网络诊断对话框
                    FENLETIX.getInstance().getContext().startActivity(intent);
                }
            } else {
                FENLETIX.getInstance().onFailListenerResult(10072102, "netDiagnosis", "参数格式不合法");
            }

        } catch (Exception ex) {
            FENLETIX.getInstance().onFailListenerResult(10072102, "netDiagnosis", "参数格式不合法");
        }

    }


    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getDomainParked() {
        return domainParked;
    }

    public void setDomainParked(String domainParked) {
        this.domainParked = domainParked;
    }

    public boolean isUsedBackupDomain() {
        return isUsedBackupDomain;
    }

    public void setUsedBackupDomain(boolean usedBackupDomain) {
        isUsedBackupDomain = usedBackupDomain;
    }

    public boolean isNetworkDiagnosticsActivityShowing() {
        return iSNetworkDiagnosticsActivityShowing;
    }

    public void setNetworkDiagnosticsActivityShowing(boolean networkDiagnosticsActivityShowing) {
        this.iSNetworkDiagnosticsActivityShowing = networkDiagnosticsActivityShowing;
    }

    public String stripProtocol(String fullUrl) {
        if (fullUrl == null) return "";

        try {
            // 确保URL有协议前缀（例如 https://）
            if (!fullUrl.regionMatches(true, 0, "http://", 0, 7) && !fullUrl.regionMatches(true, 0, "https://", 0, 8)) {
                fullUrl = "https://" + fullUrl;
            }

            URL url = new URL(fullUrl);
            String host = url.getHost();

            // 返回纯净的域名（已排除协议、路径等）
            return host != null ? host : fullUrl;

        } catch (Exception e) {
            // 正则作为兜底（匹配并移除所有 http:// 或 https://）
            return fullUrl.replaceAll("(?i)https?://", "")  // 忽略大小写
                    .split("/")[0];  // 取第一个斜杠前的部分（即域名）
        }
    }
}
