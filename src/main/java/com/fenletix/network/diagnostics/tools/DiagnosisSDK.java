package com.fenletix.network.diagnostics.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenletix.network.diagnostics.DiagnosisLog;
import com.fenletix.network.diagnostics.NetworkDiagnosisSDK;
import com.fenletix.network.diagnostics.checker.DnsChecker;
import com.fenletix.network.diagnostics.checker.HttpChecker;
import com.fenletix.network.diagnostics.checker.LatencyChecker;
import com.fenletix.network.diagnostics.checker.MtrChecker;
import com.fenletix.network.diagnostics.checker.TcpChecker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 网络诊断SDK总入口类，采用单例模式。
 * <p>
 * 该类是调用方使用网络诊断功能的入口，封装了诊断流程的编排、线程调度和结果回调。
 * 核心设计：
 * <ol>
 *   <li>单例模式：通过双重检查锁定（Double-Checked Locking）实现线程安全的单例创建。</li>
 *   <li>使用缓存线程池异步执行诊断任务，单次诊断中的各项检测在同一任务内按顺序串行进行。</li>
 *   <li>回调通过Handler切换到主线程派发，保证UI操作安全。</li>
 *   <li>支持取消操作：通过AtomicBoolean标志位控制检测流程的中断。</li>
 *   <li>管理主域名/备用域名的切换逻辑。</li>
 * </ol>
 * <p>
 * 诊断流程（按顺序）：DNS解析 → Ping测试 → TCP连接 → HTTP请求 → MTR路由追踪。
 */
public class DiagnosisSDK {
    /** 静态单例实例，使用volatile保证多线程可见性 */
    private static volatile DiagnosisSDK instance;
    /** 应用上下文，防止持有Activity导致内存泄漏 */
    private final Context context;
    /** 备用网络开关持久化封装，用于记住用户选择 */
    private final BackupNetworkPrefs backupPrefs;
    /** 执行器，在后台线程中执行诊断任务 */
    private final ExecutorService executor;
    /** 主线程Handler，用于将检测进度回调从工作线程切换到主线程派发 */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** 最近一次启动的诊断的取消标志位，cancel()作用于它 */
    private volatile AtomicBoolean currentRunCancelled = new AtomicBoolean(false);
    private String TAG = "DiagnosisSDK";

    /**
     * Only reached through getInstance(), which passes the application context. Holding it for the
     * singleton's lifetime therefore keeps no Activity alive.
     */
    private DiagnosisSDK(Context context) {
        this.context = context;
        // 创建缓存线程池，在后台线程中执行诊断任务
        this.executor = Executors.newCachedThreadPool();
        // 初始化备用网络开关的持久化存储，传入应用上下文以获取SharedPreferences
        this.backupPrefs = new BackupNetworkPrefs(context);
    }

    /**
     * 双重检查锁定实现线程安全的单例模式
     * 先不加锁检查，减少锁竞争；再加锁检查，保证只有一个线程能创建实例。
     *
     * @param context 应用上下文
     * @return DiagnosisSDK的单例实例
     */
    public static DiagnosisSDK getInstance(Context context) {
        // 外层第一次检查实例是否已创建，避免每次调用都加锁，提高性能
        if (instance == null) {
            // 加锁以保证同一时刻只有一个线程可以进入同步块
            synchronized (DiagnosisSDK.class) {
                // 内层再次检查，确保在等待锁的过程中其他线程未创建实例
                if (instance == null) {
                    // 使用getApplicationContext()避免持有Activity引用导致内存泄漏
                    instance = new DiagnosisSDK(context.getApplicationContext());
                }
            }
        }
        // The context is only used by the first call. Later calls return the existing instance and
        // ignore their argument.
        return instance;
    }


    /**
     * 启动完整的网络诊断流程。
     * <p>
     * 该方法是诊断的主要入口，执行流程如下：
     * 1. 构建DiagnosisConfig，从NetworkDiagnosisSDK获取域名信息。
     * 2. 重置取消标志位，准备开始新的诊断。
     * 3. 根据NetworkDiagnosisSDK是否启用备用域名，选择使用主域名还是备用域名。
     * 4. 在异步线程中按顺序执行：DNS → Ping → TCP → HTTP → MTR。
     * 5. 每个检测项执行前后通过callback通知调用方进度。
     * 6. 所有检测完成后汇总生成诊断报告并回调。
     * <p>
     * 注意：每次调用都会创建新的DiagnosisConfig，确保使用最新的域名配置。
     * 重复调用会为本次诊断创建新的取消标志，适用于"重新诊断"场景。
     *
     * @param callback 诊断结果回调接口，用于接收开始、完成和报告事件
     */
    public void startDiagnosis(DiagnosisCallback callback) {
        // 从NetworkDiagnosisSDK获取当前配置的域名信息，构建诊断配置
        DiagnosisConfig config = DiagnosisConfig.builder()
                .domain(NetworkDiagnosisSDK.getInstance().getDomain())
                .domainParked(NetworkDiagnosisSDK.getInstance().getDomainParked())
                .build();

        // 为本次诊断创建独立的取消标志位，允许本次诊断执行到完成（除非主动调用cancel()）
        AtomicBoolean runFlag = new AtomicBoolean(false);
        currentRunCancelled = runFlag;
        // 根据NetworkDiagnosisSDK是否使用备用域名决定诊断目标
        String targetDomain = NetworkDiagnosisSDK.getInstance().isUsedBackupDomain() ? config.getDomainParked() : config.getDomain();
        // 将主要诊断逻辑提交到线程池异步执行，避免阻塞调用线程（通常是UI线程）
        executor.execute(() -> runDiagnosis(config, targetDomain, callback, runFlag));
    }

    /**
     * 执行具体的诊断逻辑（在后台工作线程中运行）。
     * <p>
     * 诊断执行顺序：DNS → Ping → TCP → HTTP → MTR。
     * 各项的意义：
     * - DNS失败则后续基于IP的检测也难以成功。
     * - Ping延迟超标可能说明链路拥塞，提示问题方向。
     * - TCP连不通说明端口被封或服务未启动。
     * - HTTP失败但TCP通时可能是应用层问题。
     * - MTR定位具体故障跳，用于深度排查。
     * <p>
     * 每项检测前检查取消标志位，实现中途取消能力。
     */
    private void runDiagnosis(DiagnosisConfig config, String domain, DiagnosisCallback callback, AtomicBoolean isCancelled) {
        // When the backup domain is selected, this is domainParked, which build() does not check.
        // It may therefore be null here.
        DiagnosisLog.d(TAG, "startDiagnosis, domain= " + domain);
        // 创建诊断报告和检测项列表，用于收集所有检测结果
        DiagnosisReport report = new DiagnosisReport();
        report.setTargetDomain(domain);

        List<DiagnosisItem> items = new ArrayList<>();

        // ----- 第1步：DNS解析 -----
        // 创建DNS检测项并立即通知开始
        DiagnosisItem dnsItem = new DiagnosisItem(DiagnosisItem.Type.DNS);
        // DNS is added and announced only inside the cancel check, like the later steps.
        // 仅当未被取消时执行DNS检测
        if (!isCancelled.get()) {
            items.add(dnsItem);
            notifyStart(callback, dnsItem);
            // Runs synchronously and cannot be interrupted by cancel(). A DNS failure does not
            // stop later steps, because each step only looks at the cancel flag.
            DnsChecker.check(domain, config.getDnsTimeoutMs(), dnsItem);
            notifyComplete(callback, dnsItem);
        }

        // ----- 第2步：延迟测试（Ping） -----
        if (!isCancelled.get()) {
            // Later items are created only inside their cancel check, so skipped steps leave no
            // entry in the list.
            DiagnosisItem latencyItem = new DiagnosisItem(DiagnosisItem.Type.LATENCY);
            items.add(latencyItem);
            notifyStart(callback, latencyItem);
            LatencyChecker.check(domain, config.getLatencyThresholdMs(), latencyItem);
            notifyComplete(callback, latencyItem);
        }

        // ----- 第3步：TCP连接测试 -----
        if (!isCancelled.get()) {
            DiagnosisItem tcpItem = new DiagnosisItem(DiagnosisItem.Type.TCP);
            items.add(tcpItem);
            notifyStart(callback, tcpItem);
            // The only step given the configured port, which defaults to 443.
            TcpChecker.check(domain, config.getPort(), config.getTcpTimeoutMs(), tcpItem);
            notifyComplete(callback, tcpItem);
        }

        // ----- 第4步：HTTP请求测试 -----
        if (!isCancelled.get()) {
            DiagnosisItem httpItem = new DiagnosisItem(DiagnosisItem.Type.HTTP);
            items.add(httpItem);
            notifyStart(callback, httpItem);
            HttpChecker.check(domain, config.getHttpTimeoutMs(), httpItem);
            notifyComplete(callback, httpItem);
        }

        // ----- 第5步：MTR路由追踪 -----
        if (!isCancelled.get()) {
            DiagnosisItem mtrItem = new DiagnosisItem(DiagnosisItem.Type.MTR);
            items.add(mtrItem);
            notifyStart(callback, mtrItem);
            MtrChecker.check(domain, config.getMtrMaxHops(),
                    config.getMtrLastHopThresholdMs(), config.getMtrPacketLossThreshold(), mtrItem);
            notifyComplete(callback, mtrItem);
        }

        // 仅当全部完成且未被取消时，才生成诊断报告。
        if (!isCancelled.get()) {
            // 汇总所有检测项结果，检查是否全部为正常状态
            boolean allNormal = true;
            // Any status other than NORMAL counts as a failure. For example, five items with a
            // single ERROR give allNormal = false.
            for (DiagnosisItem item : items) {
                if (item.getStatus() != DiagnosisItem.Status.NORMAL) {
                    allNormal = false;
                    break;
                }
            }
            // The report is only filled and posted when no cancel was seen at the check above. A
            // cancel() arriving after that check still gets the report delivered.
            report.setItems(items);
            report.setAllNormal(allNormal);
            // 切换到主线程通过回调通知调用方诊断报告已就绪
            mainHandler.post(() -> {
                // Posted from the same worker thread after every item callback, so on the main
                // looper it arrives after the last onItemComplete.
                if (callback != null) callback.onDiagnosisComplete(report);
            });
        }
    }

    /**
     * 取消正在进行的诊断流程。
     * <p>
     * 通过设置AtomicBoolean标志位实现非阻塞的软取消：
     * 当前正在执行的检测项会执行完毕，
     * 但后续检测项将因检查标志位而被跳过，也不会回调诊断报告。
     */
    public void cancel() {
        // Each run has its own flag, and the cached pool lets several runs overlap. cancel()
        // stops the most recently started diagnosis, and a new startDiagnosis() leaves the flags
        // of older runs as they are.
        currentRunCancelled.set(true);
    }

    /**
     * 查询当前备用网络开关的状态。
     * <p>
     * 可用于UI层初始化开关视图的勾选状态。
     *
     * @return true表示当前偏好使用备用网络；false表示使用主网络
     */
    public boolean isUsingBackupNetwork() {
        return backupPrefs.isUsingBackup();
    }

    /**
     * 设置是否使用备用网络的开关状态。
     * <p>
     * 修改后会自动持久化，下次启动应用时该设置仍然生效。
     *
     * @param useBackup true表示使用备用网络；false表示使用主网络
     */
    public void setUseBackupNetwork(boolean useBackup) {
        // Only persists the switch. startDiagnosis() picks its domain from
        // NetworkDiagnosisSDK.isUsedBackupDomain(), not from this preference.
        backupPrefs.setUseBackup(useBackup);
    }

    /**
     * 通知调用方某个检测项开始执行。
     * <p>
     * 先将检测项状态设为CHECKING（检测中），然后在主线程派发回调。
     *
     * @param callback 诊断回调接口
     * @param item     正在开始的检测项
     */
    private void notifyStart(DiagnosisCallback callback, DiagnosisItem item) {
        // 标记检测项状态为"检测中"
        item.setStatus(DiagnosisItem.Status.CHECKING);
        // 在主线程派发onItemStart回调，通知调用方UI更新
        if (callback != null) mainHandler.post(() -> callback.onItemStart(item));
    }

    /**
     * 通知调用方某个检测项执行完成。
     * <p>
     * 在主线程派发完成回调，传递包含检测结果的完整检测项。
     *
     * @param callback 诊断回调接口
     * @param item     已完成的检测项（包含检测结果数据）
     */
    private void notifyComplete(DiagnosisCallback callback, DiagnosisItem item) {
        // 在主线程派发onItemComplete回调，通知调用方展示检测结果
        if (callback != null) mainHandler.post(() -> callback.onItemComplete(item));
    }

    /**
     * 日志上传结果回调接口
     */
    public interface UploadCallback {
        void onSuccess();

        void onFailed(String error);
    }
}
