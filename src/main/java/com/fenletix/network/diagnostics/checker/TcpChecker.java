/*
 * Checks whether a TCP connection to a host and port can be opened within a timeout, and writes
 * the outcome into a DiagnosisItem. check first strips the protocol prefix from the domain through
 * NetworkDiagnosisSDK. It then times a single Socket.connect with SystemClock.elapsedRealtime and
 * records the cost, a detail or error message, and a status on the item. The socket is closed in
 * finally on every path.
 */
package com.fenletix.network.diagnostics.checker;

import android.os.SystemClock;

import com.fenletix.network.diagnostics.DiagnosisLog;
import com.fenletix.network.diagnostics.NetworkDiagnosisSDK;
import com.fenletix.network.diagnostics.tools.DiagnosisItem;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * TCP 连接测试器
 * <p>
 * 功能：验证与目标域名指定端口的TCP三次握手是否能成功，判断网络连通性和服务可用性。
 * <p>
 * 核心原理：
 * <ol>
 *   <li>TCP（传输控制协议）是面向连接的可靠传输协议，连接建立需要经历"三次握手"：
 *       客户端发送SYN → 服务器回应SYN-ACK → 客户端发送ACK。</li>
 *   <li>本测试器使用Java Socket的connect方法模拟TCP握手过程。如果connect方法在超时时间内
 *       正常返回（不抛异常），说明三次握手成功，TCP连通正常；如果超时或抛异常，说明TCP连接失败。</li>
 *   <li>不同的端口代表不同的服务，如：
 *       80端口（HTTP）、443端口（HTTPS）、8080（常见HTTP替代端口）等。</li>
 * </ol>
 * <p>
 * 常见失败原因：
 * <ul>
 *   <li>目标主机不可达（路由问题、防火墙阻断）。</li>
 *   <li>目标端口未开放（服务器未监听该端口）。</li>
 *   <li>网络链路质量差导致握手超时。</li>
 * </ul>
 */
public class TcpChecker {

    /**
     * 执行TCP连接测试（三次握手测试）。
     * <p>
     * 执行流程：
     * <ol>
     *   <li>创建Socket对象。</li>
     *   <li>调用socket.connect()发起TCP连接请求，传入目标地址和超时时间。</li>
     *   <li>如果connect()方法在超时时间内正常返回，说明三次握手成功。</li>
     *   <li>如果在超时前未完成连接则抛出SocketTimeoutException，或抛出其他连接异常。</li>
     *   <li>测量整个connect()调用的耗时作为TCP连接耗时。</li>
     *   <li>在finally块中关闭Socket以释放系统资源。</li>
     * </ol>
     *
     * @param domain   目标域名或IP地址
     * @param port     目标端口号（如80、443等）
     * @param timeout  TCP连接超时时间，单位毫秒
     * @param item     诊断项对象，用于记录检测结果
     */
    public static void check(String domain, int port, int timeout, DiagnosisItem item) {
        // The stripped host is used both for the connection and in the success text, because
        // InetSocketAddress takes a bare host name or IP literal, not a URL.
        String host = NetworkDiagnosisSDK.getInstance().stripProtocol(domain);
        // elapsedRealtime is monotonic, so changes to the wall clock cannot skew the cost. Start
        // is read before the InetSocketAddress is built, and that constructor resolves the name,
        // so the cost includes DNS lookup time as well as the handshake.
        long start = SystemClock.elapsedRealtime();

        // The socket is created outside the try so that finally can reach it and close it even
        // when connect fails.
        Socket socket = new Socket();
        try {
            // 发起TCP连接请求，connect()方法内部会执行TCP三次握手
            // 如果在timeout毫秒内未完成握手则抛出SocketTimeoutException
            socket.connect(new InetSocketAddress(host, port), timeout);
            // 计算TCP连接+三次握手的总耗时
            long cost = SystemClock.elapsedRealtime() - start;
            // Only the success path sets a detail; both failure paths set an error message
            // instead.
            item.setCostMs(cost);
            item.setDetail("TCP三次握手成功（" + host + ":" + port + "），耗时: " + cost + "ms");
            item.setStatus(DiagnosisItem.Status.NORMAL);
        } catch (SocketTimeoutException e) {
            // This catch must stay above the generic Exception catch, because
            // SocketTimeoutException is a subclass and would otherwise be swallowed there.
            DiagnosisLog.d("TcpChecker", "SocketTimeoutException: " + e.getMessage());
            // TCP握手超时，记录耗时
            item.setCostMs(SystemClock.elapsedRealtime() - start);
            // For example, a timeout of 500 yields "TCP连接超时（>500ms）".
            item.setErrorMsg("TCP连接超时（>" + timeout + "ms）");
            item.setStatus(DiagnosisItem.Status.ERROR);
        } catch (Exception e) {
            // TCP连接失败，可能是目标端口未开放、主机不可达、网络不可用等
            DiagnosisLog.d("TcpChecker", "exception: " + e.getMessage());
            // This covers the other connect failures, such as a host that could not be resolved
            // (UnknownHostException) or a port out of range. The cost is still recorded here.
            item.setCostMs(SystemClock.elapsedRealtime() - start);
            item.setErrorMsg("TCP连接失败: " + e.getMessage());
            item.setStatus(DiagnosisItem.Status.ERROR);
        } finally {
            // 无论成功或失败都关闭socket，释放系统资源
            try {
                // A failing close is only logged, so it never overwrites the result already
                // written to the item.
                socket.close();
            } catch (Exception e) {
                DiagnosisLog.d("TcpChecker", "close socket error: " + e.getMessage());
            }
        }
    }
}
