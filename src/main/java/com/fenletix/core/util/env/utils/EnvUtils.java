/*
 * Collects device and app environment values into the shared EnvPool singleton in two stages,
 * split by privacy consent. initEnvByNone writes only app-level values. initEnvByPrivate first
 * writes the device fields on the caller's thread. It then runs OneId, sensor,
 * network-and-battery, and OAID or GAID jobs on a fixed pool, while a fifth pooled job waits on
 * their futures. Whichever reaches success first, that waiter or a 2-second Timer, sets
 * initSuccess once and posts the queued EnvCallbacks to the main thread; later calls get onSuccess
 * at once. refreshEnvInfo re-reads battery, VPN and network type only when the cached snapshot is
 * missing or older than 5 seconds, and cleanup resets both flags so collection can run again.
 */
package com.fenletix.core.util.env.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenletix.core.oaid.OaidCallback;
import com.fenletix.core.util.env.oaid.GaIdHelper;
import com.fenletix.core.util.env.oaid.OaidHelper;
import com.fenletix.core.util.env.oneid.OneIdHelper;
import com.fenletix.core.util.env.pool.EnvPool;
import com.fenletix.core.util.env.sensors.MultipleSensorInfoGetter;
import com.fenletix.core.util.env.utils.callback.AsynchronousCallback;
import com.fenletix.core.util.env.utils.callback.EnvCallback;
import com.fenletix.core.util.env.utils.callback.LocationCallback;
import com.fenletix.core.util.env.utils.callback.RefreshCallback;
import com.alibaba.fastjson.JSONObject;
import com.fenletix.core.util.log.GSLogger;
import com.fenletix.core.util.pack.PackUtils;
import com.fenletix.core.util.sp.SpUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 环境数据异步获取工具类（单例模式）
 * 功能：
 * 2. 多任务并行获取设备信息（OAID/GAID、网络状态、电池等)
 * 4. 缓存数据时效性控制（默认5秒过期）
 * 5. 超时保护机制（默认2秒）
 * 6. 回调管理功能
 */
public class EnvUtils {

    // region 相关常量定义
    /**
     * 超时时间（毫秒）：超过此时间回调将强制返回
     */
    private static final long TIMEOUT_MS = 2000;

    /**
     * 任务数量：线程池的线程数，固定为5个
     * 1. 获取OneId
     * 2. 获取传感器数据
     * 3. 获取网络和电池信息
     * 4. 获取OAID（国内）或GAID（海外）
     * 5. 检查任务完成状态
     */
    private static final int TASK_COUNT = 5;

    /**
     * 数据过期时间（毫秒）：缓存数据的有效期，超过此时间需重新获取
     */
    private static final long DATA_EXPIRATION_TIME_MS = 5000;
    // endregion

    // region 成员变量定义
    /**
     * 后台线程池：用于执行耗时任务，不阻塞主线程
     */
    private volatile ExecutorService executor = Executors.newFixedThreadPool(TASK_COUNT);

    /**
     * 超时定时器：超时后强制回调
     */
    private volatile Timer timer;

    /**
     * 任务Future集合：存储所有异步任务的Future对象，用于管理任务生命周期
     */
    private final List<Future<?>> futures = new CopyOnWriteArrayList<>();

    /**
     * 缓存结果：原子引用存储缓存的数据和时间戳
     */
    private final AtomicReference<AsyncResult> cachedResult = new AtomicReference<>();

    /**
     * 回调列表：等待初始化完成的回调
     */
    private final List<EnvCallback> callbackList = new CopyOnWriteArrayList<>();

    /**
     * 主线程Handler：用于在主线程执行UI更新和回调通知
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 状态标志：初始化状态标记（避免重复初始化）
     */
    private final AtomicBoolean isInit = new AtomicBoolean(false);

    /**
     * 成功标志：标记所有异步任务是否已成功完成（用于阻断超时回调）
     */
    private final AtomicBoolean initSuccess = new AtomicBoolean(false);

    /**
     * 位置信息回调：用于处理获取地理位置信息的结果
     */
    private final LocationCallback locationCallback = new LocationCallback() {
        // This callback only logs the location JSON, masked through GSLogger.secureJson. Nothing
        // in it writes the location into EnvPool or the cached result.
        @Override
        public void onSuccess(String json) {
            GSLogger.coreD("EnvUtils get location info success, result=%s",
                    GSLogger.secureJson(json));
        }

        @Override
        public void onFailed(String msg) {
            // A failure is only logged at debug level; no retry is made and no fallback value is
            // stored.
            GSLogger.coreD("EnvUtils get location info failed, msg=%s", msg);
        }
    };
    // endregion

    /**
     * 获取单例实例（线程安全）
     * 使用静态内部类实现延迟加载
     */
    public static EnvUtils getInstance() {
        // The first call loads SingletonHolder, whose static initializer builds the only instance.
        // JVM class initialization runs that once, even when several threads make the first call
        // at the same time.
        return SingletonHolder.INSTANCE;
    }

    /**
     * 确保线程池可用：检查线程池状态，如果不可用则重新创建
     *
     * @return 可用的线程池实例
     */
    private synchronized ExecutorService ensureExecutor() {
        // The pool is rebuilt when cleanup has set it to null or shut it down. The method is
        // synchronized, so two threads arriving here after a cleanup cannot each build their own
        // pool.
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            executor = Executors.newFixedThreadPool(TASK_COUNT);
        }
        return executor;
    }


    /**
     * 初始化环境数据（基础模式，不获取隐私信息）
     * 适用于隐私协议未同意的场景，只获取不敏感的设备信息
     *
     */
    public void initEnvByNone(Application application) {
        // A null application stops pre-init before any value is written.
        if (application == null) {
            GSLogger.coreE("[env] preinit skipped, reason=application_null");
            return;
        }
        OaidHelper.getInstance().loadSo(application);
        // Writes the consent-free values: app id, os type, cpsid, versions, package, language,
        // country, sdk uuid and a fresh sdk_linkid. reportConeID then hands the application to
        // OneIdHelper.
        getPackInfoWithOutPrivacy(application);
        // 上报OneId
        OneIdHelper.getInstance().reportConeID(application);

        GSLogger.coreD("[env] preinit, privacy=none");
    }

    /**
     * 初始化环境数据（完整模式，获取所有隐私信息）
     * 适用于隐私协议已同意的场景，获取包括OAID/GAID等所有设备信息
     * 采用异步任务并行执行策略，提高初始化效率
     * 该方法会启动多个并行任务来收集不同类型的环境信息，如设备ID、网络状态、电池信息等。
     * 使用线程池执行这些任务，以提高初始化效率。方法还包括超时机制，确保不会无限等待。
     * 这是环境数据收集的重要流程，为后续的数据上传做准备。
     *
     * @param activity Activity上下文
     * @param callback 初始化完成回调
     */
    public void initEnvByPrivate(Activity activity, EnvCallback callback) {
        // A null activity returns before the callback is queued, so that callback is never
        // invoked.
        if (activity == null) {
            GSLogger.coreE("[env] collect skipped, reason=context_null");
            return;
        }
        // The worker lambdas and the timeout task capture only the application context. The
        // activity itself is used just once, synchronously, for the network monitor below.
        Context context = activity.getApplicationContext();

        // 如果已经初始化成功，直接回调
        if (initSuccess.get()) {
            // Fast path: once a run has succeeded, the callback fires synchronously on the
            // caller's thread. The queued path below instead delivers on the main thread.
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }

        // 添加回调到列表
        if (callback != null) {
            // The callback is queued before the isInit check. A caller arriving while a run is
            // already in progress is therefore still notified when that run completes.
            callbackList.add(callback);
        }

        // 检查是否已经开始初始化
        if (!isInit.compareAndSet(false, true)) {
            // Only the caller that flips isInit from false to true starts collection. isInit goes
            // back to false only in cleanup, so every other caller just waits in callbackList.
            return;
        }

        GSLogger.coreD("[env] collect, privacy=granted");

        // 记录初始化开始时间
        long startTime = System.nanoTime();

        // 设置超时任务，防止任务长时间阻塞
        setupTimeoutTask(startTime, context);
        // The timer is armed before any task is submitted, and both use the same startTime. For
        // example, if the slowest task needs 3 s, the timer fires at about 2 s and the callbacks
        // see whatever EnvPool holds at that moment.
        collectAllEnvInfo(context, startTime);

        // The network monitor is started as soon as collection has been launched, not after it
        // finishes.
        GSNetworkChangeMonitor.getInstance().init(activity);
    }

    /**
     * getNormalEnvInfo runs synchronously before any task is submitted, so the static device
     * fields already exist when the async jobs start. Because of this order, the gaid written
     * later by getGaid overwrites the one written here.
     */
    private void collectAllEnvInfo(Context context, long startTime) {
        // 获取基本设备信息
        getNormalEnvInfo(context);

        // 清理之前的任务
        futures.clear();

        // If the pool rejects a submission, the futures accepted before it stay in the list, and
        // the completion waiter below still waits on them.
        try {
            ExecutorService exec = ensureExecutor();


            // 提交不同类型的任务到线程池执行
            // 任务1：OneId信息获取 - 用于设备唯一标识
            futures.add(exec.submit(() -> getOneId(context)));

            // 任务2：传感器信息获取 - 获取设备传感器数据
            futures.add(exec.submit(() -> getSensorInfo(context)));

            // 任务3：网络和电池信息获取 - 获取当前网络状态和电池状态
            futures.add(exec.submit(() -> getNetworkAndBatteryInfo(context)));

            // 根据地区选择不同的设备ID获取策略
            boolean isMainland = PackUtils.getInstance().isMainland();
            // isMainland picks exactly one of getOaid or getGaid, so each run submits four
            // collection futures plus the waiter.
            GSLogger.coreD("[env] tasks submitted, mainland=%s", isMainland);
            if (isMainland) {
                // 任务4：OAID获取 - 国内设备标识
                futures.add(exec.submit(() -> getOaid(context)));
            } else {
                // 任务4：GAID获取 - 海外设备标识
                futures.add(exec.submit(() -> getGaid(context)));
            }
        } catch (RejectedExecutionException e) {
            // 线程池拒绝执行任务的异常处理
            GSLogger.coreE("[env] tasks rejected, error=%s", e.getMessage());
        }
        // 获取并缓存设备标识符
        String deviceId = BaseDeviceUtils.getDeviceId(context);
        // device_id is written on the calling thread while the tasks run. The timeout task writes
        // the same key again just before it releases the callbacks.
        EnvPool.getInstance().setEnvInfo("device_id", deviceId);
        // The waiter must be submitted after all four collection futures are in the list, because
        // it iterates over whatever the list holds when it starts.
        checkTasksCompletion(startTime);
    }

    /**
     * 检查异步任务完成状态，全部成功回调
     *
     * @param startTime 初始化开始时间（纳秒）
     */
    private void checkTasksCompletion(long startTime) {
        // 在线程池中提交任务完成检查任务
        ensureExecutor().submit(() -> {
            // The waiter occupies the fifth pool thread. It calls get on each future in submission
            // order, so its total wait equals the slowest task. Each latch-based task ends about 2
            // s after starting even when its callback never fires, because the await result is
            // ignored.
            try {
                // 等待所有异步任务完成
                for (Future<?> future : futures) {
                    future.get(); // 等待异步任务完成
                }
                // 所有任务完成，处理成功回调
                processSuccess(startTime);
            } catch (Exception e) {
                // Any exception while waiting, such as an interruption from shutdownNow or a
                // cancelled future, still releases the queued callbacks through
                // callSuccessWithTime, so they are not left waiting.
                GSLogger.coreE("EnvUtils checkTasksCompletion: error waiting for tasks", e);
                callSuccessWithTime(startTime);
            } finally {
                // Clearing in finally drops the finished futures. A later collectAllEnvInfo
                // therefore never waits on futures from an earlier run.
                futures.clear();
            }
        });
    }

    /**
     * 设置超时任务：防止初始化过程无限等待
     * 如果超时时间内未完成，则强制返回缓存结果
     *
     * @param startTime 初始化开始时间（纳秒）
     */
    private void setupTimeoutTask(long startTime, Context context) {
        // 取消之前的定时器
        if (timer != null) {
            // The previous timer is cancelled first, so at most one timeout deadline is pending.
            timer.cancel();
        }

        // new Timer() starts its own background thread. That thread is released by cleanupTimer or
        // by the next call to setupTimeoutTask.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This check skips the timeout when the waiter has already finished. If both run
                // at the same moment, the compareAndSet inside callSuccessWithTime decides which
                // one delivers.
                if (!initSuccess.get()) {
                    GSLogger.coreW("[env] timeout");
                    // 超时返回缓存结果，不等待未完成的任务
                    String deviceId = BaseDeviceUtils.getDeviceId(context);
                    EnvPool.getInstance().setEnvInfo("device_id", deviceId);
                    // Delivers callbacks without waiting for the unfinished tasks. Values those
                    // tasks write later still land in EnvPool, but only after the callbacks have
                    // already fired.
                    callSuccessWithTime(startTime);
                }
            }
        }, TIMEOUT_MS);
    }

    /**
     * 不获取隐私数据的环境信息，在隐私授权之前获取一些统计数据
     *
     * @param context 上下文
     */
    void getPackInfoWithOutPrivacy(Context context) {
        // A null context writes none of the consent-free values.
        if (context == null) {
            GSLogger.coreE("EnvUtils getPackInfoWithOutPrivacy: context is null");
            return;
        }

        // getCurrentCpsID also persists and republishes the cpsid as a side effect, so it must run
        // before the cpsid key is written below.
        String cpsid = getCurrentCpsID(context);
        // 设置APP ID
        EnvPool.getInstance().setEnvInfo("app_id", BaseDeviceUtils.getAppId());
        // 设置操作系统类型
        EnvPool.getInstance().setEnvInfo("os_type", "android");
        // 设置CPS ID
        EnvPool.getInstance().setEnvInfo("cpsid", cpsid);
        // 设置应用版本名称
        EnvPool.getInstance().setEnvInfo("app_version", BaseDeviceUtils.getAppVersionName(context));
        // 设置应用版本代码
        EnvPool.getInstance().setEnvInfo("app_version_code", BaseDeviceUtils.getAppVersionCode(context));
        // 设置应用包名
        EnvPool.getInstance().setEnvInfo("app_package_name", BaseDeviceUtils.getPackageName(context));
        // 设置语言环境
        EnvPool.getInstance().setEnvInfo("language", BaseDeviceUtils.getLanguage());
        // 设置国家/地区
        EnvPool.getInstance().setEnvInfo("country", BaseDeviceUtils.getSysCountry(context));
        // 设置设备标识UUID
        EnvPool.getInstance().setEnvInfo("sdk_uuid", BaseDeviceUtils.getUuid(context));
        // 生成并设置SDK链接ID（基于MD5和时间戳）
        EnvPool.getInstance().setEnvInfo("sdk_linkid", BaseDeviceUtils.String2MD5(UUID.randomUUID().toString()).toLowerCase() + "_" + System.currentTimeMillis());
    }

    /**
     * 获取当前应用的 CPS ID
     * <p>
     * 优先从 PackUtils 中获取 CPS ID，如果获取不到则从 SharedPreferences 中获取。
     * 获取到后会保存到 SharedPreferences 和 PackUtils 中。
     * </p>
     *
     * @param context 应用上下文，用于获取应用信息
     * @return String 当前应用的 CPS ID，如果获取不到则返回空字符串
     */
    public String getCurrentCpsID(Context context) {
        // 构造 CPS ID 的存储键名
        String ONE_CPS_ID_KEY = "cpsid_" + BaseDeviceUtils.getChannelId();
        // A value from PackUtils takes priority over the stored one. For example, with channel id
        // 7 the key is "cpsid_7": a non-empty pack value is saved under that key with a
        // synchronous commit, and an empty one falls back to the stored value, defaulting to "".
        String currentCpsid = PackUtils.getInstance().getCpsId(context);
        // In both branches the result is pushed back into PackUtils. An empty result therefore
        // resets the PackUtils value to "".
        if (TextUtils.isEmpty(currentCpsid)) {
            // 如果从 PackUtils 获取不到 CPS ID，则从 SharedPreferences 中读取
            currentCpsid = SpUtils.getInstance().getString(context, "airisdk_shared", ONE_CPS_ID_KEY, "");

        } else {
            // 如果从 PackUtils 获取到 CPS ID，则保存到 SharedPreferences 中
            SpUtils.getInstance().saveStringWithCommit(context, "airisdk_shared", ONE_CPS_ID_KEY, currentCpsid);
        }
        // 更新 PackUtils 中的 CPS ID
        PackUtils.getInstance().setCpsId(currentCpsid);
        // 返回获取到的 CPS ID
        return currentCpsid;
    }

    /**
     * 处理成功回调：所有任务完成时执行
     * 只会执行一次，确保线程安全
     *
     * @param startTime 初始化开始时间（纳秒）
     */
    private void processSuccess(long startTime) {
        // 确保成功回调只执行一次
        if (!initSuccess.compareAndSet(false, true)) {
            // Only the first caller gets past this point. This shared flag makes processSuccess
            // and callSuccessWithTime mutually exclusive.
            return;
        }

        // The timer is cancelled before the callbacks are posted. Even if the timer fired anyway,
        // it would stop at its initSuccess check.
        cleanupTimer();

        // 计算初始化耗时（毫秒）
        long time = (System.nanoTime() - startTime) / 1000000;
        // Nanoseconds are truncated to whole milliseconds. For example, 1,250,700,000 ns /
        // 1,000,000 gives 1250 ms.
        GSLogger.coreD("[env] ready, cost=%sms", time);
        // The cost is stored as a string under cost_time. refreshData later overwrites this key
        // with its own duration.
        EnvPool.getInstance().setEnvInfo("cost_time", String.valueOf(time));

        GSLogger.coreD("[env] params=%s", GSLogger.secureJson(EnvPool.getInstance().getAllEnvInfo()));
        // 通知所有回调方法
        notifyCallbacks();
    }

    /**
     * 调用成功回调
     *
     * @param startTime 初始化开始时间（纳秒）
     */
    private void callSuccessWithTime(long startTime) {
        // The timeout task and the failure path of the waiter reach this method. The flag is the
        // same one processSuccess claims, so only one of them delivers.
        if (!initSuccess.compareAndSet(false, true)) {
            return;
        }

        // 计算初始化耗时（毫秒）
        long time = (System.nanoTime() - startTime) / 1000000;
        GSLogger.coreD("[env] ready, cost=%sms", time);
        EnvPool.getInstance().setEnvInfo("cost_time", String.valueOf(time));

        GSLogger.coreD("[env] params=%s", GSLogger.secureJson(EnvPool.getInstance().getAllEnvInfo()));
        // 通知所有回调方法
        notifyCallbacks();

        // Here the timer is cancelled after the callbacks are posted. When this runs from the
        // timer's own task, calling cancel inside that running task is allowed and lets the task
        // finish.
        cleanupTimer();
    }

    /**
     * 通知所有回调方法（在主线程执行）
     */
    private void notifyCallbacks() {
        // Callbacks always run on the main looper, whichever thread reached success.
        mainHandler.post(() -> {
            // 逐个移除并通知，直到回调列表为空
            while (!callbackList.isEmpty()) {
                // Iterating over a CopyOnWriteArrayList uses a snapshot, so removing entries
                // during the loop does not throw. The outer while runs another pass for any
                // callbacks added during the current one.
                for (EnvCallback callback : callbackList) {
                    // Each callback is removed before it is invoked. A callback that throws is
                    // therefore logged once and not called again.
                    callbackList.remove(callback);
                    try {
                        callback.onSuccess();
                    } catch (Exception e) {
                        GSLogger.coreE("Error notifying callback", e);
                    }
                }
            }
        });
    }

    /**
     * 格式化 JSON 字符串为带缩进的美化格式
     *
     * @param jsonObj 待格式化的 JSON 字符串
     * @return 格式化后的 JSON 字符串
     */
    public String formatJson(String jsonObj) {
        // 创建 Gson 实例，设置为美化打印格式
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        // 解析原始 JSON 字符串为对象，然后再转换为格式化字符串
        return gson.toJson(gson.fromJson(jsonObj, Object.class));
    }
    /**
     * 获取网络状态和电池信息
     * 先同步获取电池信息，再在主线程获取网络信息，网络信息获取设置了2秒超时时间
     *
     * @param context Android上下文对象，用于访问系统服务（如电池管理、网络管理）
     */
    void getNetworkAndBatteryInfo(Context context) {

        try {
            if (context == null) {
                GSLogger.coreE("Context is null in getNetworkAndBatteryInfo");
                return;
            }

            // 第一步：获取电池基本信息
            String[] b = SysDeviceUtils.getBatteryCapacity(context);
            // Reads indices 0, 1 and 3 of the array from SysDeviceUtils.getBatteryCapacity, so
            // that array needs at least four entries. Otherwise the catch below logs the error and
            // the network step is skipped.
            EnvPool.getInstance().setEnvInfo("battery", b[0]);          // 当前电量百分比
            EnvPool.getInstance().setEnvInfo("battery_state", b[1]);    // 电池充电状态
            EnvPool.getInstance().setEnvInfo("battery_use_times", b[3]); // 电池使用时间

            // 第二步：获取网络类型信息（需要在主线程执行）
            CountDownLatch networkLatch = new CountDownLatch(1);
            // getNetworkType is started on the main thread through the handler. Meanwhile this
            // pool thread blocks on the latch.
            mainHandler.post(() -> {
                BaseDeviceUtils.getNetworkType(context, new AsynchronousCallback() {
                    @Override
                    public void onSuccess(String... obj) {
                        // An empty or null result leaves any earlier net_type value in place.
                        if (obj != null && obj.length > 0) {
                            String netType = obj[0];
                            EnvPool.getInstance().setEnvInfo("net_type", netType); // 网络类型（WiFi/4G/5G等）
                        }

                        // The latch is counted down even when no value arrived, so the worker
                        // thread is released right away.
                        networkLatch.countDown();
                    }
                });
            });
            // After 2000 ms the await returns false, and that result is ignored. net_type may
            // still be written later, after success has already been reported.
            networkLatch.await(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            GSLogger.coreE("Error in getNetworkAndBatteryInfo", e);
        }
    }

    /**
     * 刷新异步设备信息（电池信息和网络类型）
     * 该方法会获取最新的电池状态、电池使用情况、VPN连接状态以及网络类型信息，并将其设置到环境池中
     *
     * @param context  应用上下文，用于获取系统服务信息
     * @param callback 刷新完成回调接口，在主线程中执行
     */
    void refreshAsyncDataInfo(Context context, RefreshCallback callback) {
        // 检查上下文是否为空，如果为空则记录错误日志并返回
        if (context == null) {
            // A null context returns without calling the callback. The caller's RefreshCallback
            // never fires and the cache stays as it was.
            GSLogger.coreE("Context is null in refreshAsyncDataInfo");
            return;
        }
        // 获取电池相关信息（电池电量、电池状态、电池使用时间）
        String[] b = SysDeviceUtils.getBatteryCapacity(context);
        // 将获取的电池信息设置到环境池中
        EnvPool.getInstance().setEnvInfo("battery", b[0]);
        // Uses the same 0, 1 and 3 indices as getNetworkAndBatteryInfo. Unlike that method, there
        // is no try/catch here, so a short array would throw to the caller.
        EnvPool.getInstance().setEnvInfo("battery_state", b[1]);
        EnvPool.getInstance().setEnvInfo("battery_use_times", b[3]);

        // 获取并设置VPN连接状态
        EnvPool.getInstance().setEnvInfo("vpn", SysDeviceUtils.isVPNConnected(context));

        // 在主线程中异步获取网络类型信息
        mainHandler.post(() -> {
            // There is no latch or timeout here. The refresh completes only if getNetworkType
            // calls onSuccess, and it never completes otherwise.
            BaseDeviceUtils.getNetworkType(context, new AsynchronousCallback() {
                @Override
                public void onSuccess(String... obj) {
                    // 如果成功获取到网络类型信息，则设置到环境池中
                    if (obj != null && obj.length > 0) {
                        String netType = obj[0];
                        EnvPool.getInstance().setEnvInfo("net_type", netType);
                    }
                    // 如果调用者提供了回调，则执行成功回调
                    if (callback != null) {
                        // This callback runs on the main thread, because it is reached from the
                        // handler-posted lambda.
                        callback.onSuccess();
                    }
                }
            });
        });

    }

    /**
     * 获取传感器信息：同步调用并设置所有传感器数据
     * <p>
     * 使用CountDownLatch实现同步等待，确保传感器信息完全获取后再继续执行
     * 包含超时检测机制，避免无限等待
     *
     * @param context Android上下文对象，用于访问系统传感器服务
     */
    void getSensorInfo(Context context) {
        try {
            if (context == null) {
                GSLogger.coreE("Context is null in getSensorInfo");
                return;
            }

            // One count: either the sensor callback or the 2-second timeout releases the waiting
            // pool thread.
            CountDownLatch sensorLatch = new CountDownLatch(1);

            // 提交任务
            mainHandler.post(() -> {
                // initSensor is started on the main thread. setSensorInfo then reads the sensor
                // values from SysDeviceUtils once the getter reports.
                MultipleSensorInfoGetter.initSensor(context, new AsynchronousCallback() {
                    @Override
                    public void onSuccess(String... obj) {
                        // 设置传感器信息到环境数据池
                        setSensorInfo(context);
                        // Counted down after the sensor fields are written. A release by the
                        // callback therefore means the sensor keys are already set.
                        sensorLatch.countDown();
                    }
                });
            });
            // 等待任务完成（最多等待2秒）
            sensorLatch.await(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so the future completes normally and the waiter
            // is not failed by this task.
            GSLogger.coreE("Error in getSensorInfo", e);
        }
    }

    /**
     * 获取OAID（开放匿名标识符）
     * <p>
     * OAID是Android设备的匿名标识符，用于广告归因和设备识别
     * 使用CountDownLatch实现同步等待，确保OAID获取完成后再继续执行
     * 包含超时控制机制，避免无限等待
     *
     * @param context Android上下文对象
     */
    void getOaid(Context context) {
        try {
            if (context == null) {
                GSLogger.coreE("Context is null in getOaid");
                return;
            }

            CountDownLatch oaidLatch = new CountDownLatch(1);
            // 在主线程中执行OAID获取操作
            mainHandler.post(() -> {
                // loadOaid runs on the main thread. This pool thread waits up to 2 s on oaidLatch.
                OaidHelper.getInstance().loadOaid(context, new OaidCallback() {
                    @Override
                    public void onSuccess(String oaid, String imei, String imsi) {
                        GSLogger.coreD("[oaid] success");
                        if (oaid != null) {
                            // An OAID rejected by isIllegalDeviceId is stored in EnvPool as "".
                            // The raw value is still persisted under "oneId"/"one_oaid" below.
                            if (BaseDeviceUtils.isIllegalDeviceId(oaid)) {
                                // 非法OAID，不上传
                                EnvPool.getInstance().setEnvInfo("oaid", "");
                            } else {
                                EnvPool.getInstance().setEnvInfo("oaid", oaid);
                            }
                            SpUtils.getInstance().saveStringWithCommit(context, "oneId", "one_oaid", oaid); // 持久化存储
                        }
                        // A null OAID writes nothing, but the latch is still released.
                        oaidLatch.countDown();
                    }

                    @Override
                    public void onFailed() {
                        GSLogger.coreD("[oaid] failed");
                        // On failure the oaid key is left as it was, and only the latch is
                        // released.
                        oaidLatch.countDown();
                    }
                });
            });

            // 等待OAID获取完成（最多等待指定超时时间）
            oaidLatch.await(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            GSLogger.coreE("Error in getOaid", e);
        }
    }

    /**
     * 获取OneId
     * 该方法通过初始化OneId Helper来完成OneId的获取
     *
     * @param context Android上下文对象
     */
    void getOneId(Context context) {
        try {
            // No context is passed to initOneId. Any exception is logged here, so the future still
            // completes without error.
            OneIdHelper.getInstance().initOneId();
        } catch (Exception e) {
            GSLogger.coreE("Error in getOneId", e);
        }
    }

    /**
     * 获取GAID（Google广告标识符）
     * <p>
     * GAID是Google Play服务提供的广告标识符，用于广告跟踪和用户识别
     * 该方法通过GaIdHelper获取GAID，并将其作为广告标识符存储
     * 该设备ID为用户可重置的Android广告标识符
     *
     * @param context Android上下文对象
     */
    void getGaid(Context context) {
        try {
            if (context == null) {
                GSLogger.coreE("Context is null in getGaid");
                return;
            }
            // getAdvertisingIdInfo runs synchronously on the pool thread and has no timeout of its
            // own. The global timer may release the callbacks before it returns.
            GaIdHelper.AdInfo adid = GaIdHelper.getAdvertisingIdInfo(context);
            if (adid != null && adid.getId() != null) {
                EnvPool.getInstance().setEnvInfo("advertis", adid.getId());
                // The same id is stored under both advertis and gaid. This replaces the gaid
                // written earlier by getNormalEnvInfo.
                EnvPool.getInstance().setEnvInfo("gaid", adid.getId());
                // 如果获取成功，保存到SharedPreferences
                SpUtils.getInstance().saveStringWithCommit(context, "oneId", "one_gaid", adid.getId()); // 持久化存储
            }
        } catch (Exception e) {
            GSLogger.coreE("getGaid error", e);
        }
    }

    /**
     * 获取设备基础环境参数
     * <p>
     * 该方法会收集设备的各种静态信息，如设备型号、系统版本、制造商、硬件规格等，
     * 并将这些信息存储到环境变量池中以便后续使用。
     * </p>
     *
     * @param context Android上下文对象，用于访问系统服务和设备信息
     */
    void getNormalEnvInfo(Context context) {
        // A null context writes none of the device fields. Collection then continues with only the
        // async tasks.
        if (context == null) {
            GSLogger.coreE("Context is null in getNormalEnvInfo");
            return;
        }

        // 设备基本信息
        EnvPool.getInstance().setEnvInfo("device_model", BaseDeviceUtils.getDeviceModel());           // 设备型号
        EnvPool.getInstance().setEnvInfo("pixel_metric", BaseDeviceUtils.getDisplay(context));        // 屏幕分辨率
        EnvPool.getInstance().setEnvInfo("carrier", BaseDeviceUtils.getOperatorAlpha());              // 运营商名称
        EnvPool.getInstance().setEnvInfo("os_version", BaseDeviceUtils.getDeviceVersionRelease());    // 操作系统版本
        EnvPool.getInstance().setEnvInfo("is_tablet", BaseDeviceUtils.isTablet());                    // 是否平板设备
        EnvPool.getInstance().setEnvInfo("android_id", BaseDeviceUtils.getAndroidId(context));        // Android ID
        EnvPool.getInstance().setEnvInfo("kern_boot_time", BaseDeviceUtils.getBootTime());            // 内核启动时间
        EnvPool.getInstance().setEnvInfo("kern_update_time", BaseDeviceUtils.getBuildTime());         // 内核更新时间
        EnvPool.getInstance().setEnvInfo("installation_time", BaseDeviceUtils.getInstallTime(context)); // 应用安装时间
        EnvPool.getInstance().setEnvInfo("build_brand", BaseDeviceUtils.getDeviceBrand());            // 设备品牌
        EnvPool.getInstance().setEnvInfo("is_emulator", BaseDeviceUtils.isEmulator(context));         // 是否为模拟器
        EnvPool.getInstance().setEnvInfo("timezone", BaseDeviceUtils.getCurrentTimezone(context));    // 时区信息

        // 内存信息
        EnvPool.getInstance().setEnvInfo("memory_total", BaseDeviceUtils.getTotalMemory(context));     // 总内存大小
        EnvPool.getInstance().setEnvInfo("memory_free", BaseDeviceUtils.getAvailMemory(context));      // 可用内存大小

        // 存储信息
        String[] sdstorage = BaseDeviceUtils.getSDCardMemory();
        // getSDCardMemory must return at least two entries: index 0 is the total and index 1 the
        // free space.
        EnvPool.getInstance().setEnvInfo("mobile_storage_total", sdstorage[0]);  // SD卡总容量
        EnvPool.getInstance().setEnvInfo("mobile_storage_free", sdstorage[1]);   // SD卡可用容量

        // 电池信息
        String[] b = BaseDeviceUtils.getBatteryCapacity(context);
        // battery_capacity comes from BaseDeviceUtils.getBatteryCapacity. The battery key itself
        // comes from SysDeviceUtils.getBatteryCapacity in the async task.
        EnvPool.getInstance().setEnvInfo("battery_capacity", b[0]); // 电池容量


        // GAID（Google广告标识符）
        try {
            // This first GAID attempt is wrapped in try/catch, so a failure here does not stop the
            // remaining fields from being written.
            String gaid = BaseDeviceUtils.getGaid(context);
            if (gaid != null) {
                EnvPool.getInstance().setEnvInfo("gaid", gaid);
            }
        } catch (Exception e) {
            GSLogger.coreE("Error getting GAID", e);
        }

        // 应用相关信息
        EnvPool.getInstance().setEnvInfo("app_name", SysDeviceUtils.getAppName(context));                    // 应用名称
        EnvPool.getInstance().setEnvInfo("astc_support", SysDeviceUtils.isASTCSupported(context));          // ASTC纹理支持
        EnvPool.getInstance().setEnvInfo("bright_ness", SysDeviceUtils.getBrightness(context));             // 屏幕亮度
        // Recorded when this synchronous step runs, just before the async jobs are submitted.
        EnvPool.getInstance().setEnvInfo("collect_start_time", SysDeviceUtils.getCurrentTimeMillis());      // 数据收集开始时间

        // CPU信息
        EnvPool.getInstance().setEnvInfo("cpu_count", SysDeviceUtils.getCpuNumber());                     // CPU核心数量
        EnvPool.getInstance().setEnvInfo("cpu_freq", SysDeviceUtils.getMaxCpuFreq());                     // CPU最大频率
        EnvPool.getInstance().setEnvInfo("cpu_model", SysDeviceUtils.getBuildBoard());                    // CPU型号
        EnvPool.getInstance().setEnvInfo("cpu_type", SysDeviceUtils.getBuildCPU_ABI());                   // CPU架构类型
        EnvPool.getInstance().setEnvInfo("cpu_vendor", SysDeviceUtils.getBuildHardware());                // CPU供应商

        // 调试和系统信息
        EnvPool.getInstance().setEnvInfo("debugger_running", SysDeviceUtils.processDebugMessage());       // 调试器运行状态
        EnvPool.getInstance().setEnvInfo("dev_name", SysDeviceUtils.getBuildDevice());                   // 设备代号
        EnvPool.getInstance().setEnvInfo("manufacturer", SysDeviceUtils.getBuildManufacturer());         // 制造商
        EnvPool.getInstance().setEnvInfo("ie", SysDeviceUtils.getDefaultBrowser(context));               // 默认浏览器

        // 输入法信息
        EnvPool.getInstance().setEnvInfo("input_list", SysDeviceUtils.getInputMethodList(context));      // 输入法列表

        // 系统版本信息
        EnvPool.getInstance().setEnvInfo("kern_version", SysDeviceUtils.getKernelVersion());             // 内核版本

        // 运营商信息
        String mccmnc[] = SysDeviceUtils.getOperatorMncAndMcc();
        // getOperatorMncAndMcc must return at least two entries: index 0 is mcc and index 1 is
        // mnc.
        EnvPool.getInstance().setEnvInfo("mcc", mccmnc[0]);                                              // 移动国家代码
        EnvPool.getInstance().setEnvInfo("mnc", mccmnc[1]);                                              // 移动网络代码

        // 定位和图形信息
        EnvPool.getInstance().setEnvInfo("mock_position", SysDeviceUtils.getMockLocationState(context)); // 模拟位置状态
        EnvPool.getInstance().setEnvInfo("opengl_version", SysDeviceUtils.getGPUInfo(context));          // OpenGL版本

        // 权限和进程信息
        EnvPool.getInstance().setEnvInfo("permission", SysDeviceUtils.getManifestPermissions(context));   // 应用权限列表
        EnvPool.getInstance().setEnvInfo("process_id", SysDeviceUtils.getMyPid());                       // 进程ID
        EnvPool.getInstance().setEnvInfo("process_name", SysDeviceUtils.getProcessName());               // 进程名称
        EnvPool.getInstance().setEnvInfo("prop_sim_state", SysDeviceUtils.getSimState());                // SIM卡状态
        EnvPool.getInstance().setEnvInfo("radio_version", SysDeviceUtils.getBuildRadioVersion());       // 基带版本

        // 显示和系统信息
        EnvPool.getInstance().setEnvInfo("scale", SysDeviceUtils.getDisplay(context));                   // 屏幕缩放比例
        EnvPool.getInstance().setEnvInfo("system_name", SysDeviceUtils.getBuildHost());                  // 系统主机名
        EnvPool.getInstance().setEnvInfo("system_version", SysDeviceUtils.getIncrementalVersion());      // 增量版本号
        EnvPool.getInstance().setEnvInfo("use_times", SysDeviceUtils.getSystemOpenTime());               // 系统开机时间

        // 网络安全
        EnvPool.getInstance().setEnvInfo("vpn", SysDeviceUtils.isVPNConnected(context));                 // VPN连接状态
        EnvPool.getInstance().setEnvInfo("root", SysDeviceUtils.isDeviceRooted());                       // 设备是否Root
        EnvPool.getInstance().setEnvInfo("xposed", SysDeviceUtils.isXposed());                           // 是否安装Xposed框架

        // 设备构建信息
        EnvPool.getInstance().setEnvInfo("build_id", SysDeviceUtils.getBuildID());                       // 构建ID

        // 其他信息
        EnvPool.getInstance().setEnvInfo("installation_time_rand", SysDeviceUtils.getInstallationTimeRand(context)); // 安装时间随机值
    }

    /**
     * 设置传感器信息到环境池中
     * 该方法将各种传感器信息（重力传感器、加速度传感器、陀螺仪传感器等）设置到环境池中，
     * 以便后续使用。仅在context不为空时执行设置操作。
     *
     * @param context 应用上下文，用于获取系统服务信息
     */
    void setSensorInfo(Context context) {
        // 检查context是否为空，避免空指针异常
        if (context == null) {
            // Without a context none of the sensor keys are written. The latch in getSensorInfo is
            // still counted down by its caller.
            GSLogger.coreE("Context is null in setSensorInfo");
            return;
        }

        // 将各种传感器信息设置到环境池中
        EnvPool.getInstance().setEnvInfo("gravity_sensor", SysDeviceUtils.getGravity_sensor());               // 重力传感器信息
        EnvPool.getInstance().setEnvInfo("acceleration_sensor", SysDeviceUtils.getAcceleration_sensor());       // 加速度传感器信息
        EnvPool.getInstance().setEnvInfo("gyroscope_sensor", SysDeviceUtils.getGyroscope_sensor());             // 陀螺仪传感器信息
        EnvPool.getInstance().setEnvInfo("light_sensor", SysDeviceUtils.getLight_sensor());                     // 光线传感器信息
        EnvPool.getInstance().setEnvInfo("magnetic_sensor", SysDeviceUtils.getMagnetic_sensor());               // 磁场传感器信息
        EnvPool.getInstance().setEnvInfo("distance_sensor", SysDeviceUtils.getDistance_sensor());               // 距离传感器信息
        EnvPool.getInstance().setEnvInfo("linear_acceleration_sensor", SysDeviceUtils.getLinear_acceleration_sensor()); // 线性加速度传感器信息
        EnvPool.getInstance().setEnvInfo("rotation_vector_sensor", SysDeviceUtils.getRotation_vector_sensor());   // 旋转矢量传感器信息
        EnvPool.getInstance().setEnvInfo("temperature_sens", SysDeviceUtils.getTemperature_sens());             // 温度传感器信息
        // sensor_info is the only sensor field here that needs the context. The others are read
        // from SysDeviceUtils without arguments.
        EnvPool.getInstance().setEnvInfo("sensor_info", SysDeviceUtils.getSensor_info(context));                 // 传感器综合信息
    }

    /**
     * 刷新环境数据信息的核心实现
     * 该方法会异步刷新设备信息，并在完成后更新缓存数据
     *
     * @param context  Android上下文对象，用于访问系统服务和获取设备信息
     * @param callback 刷新数据完成后的回调接口，用于通知调用方处理结果
     */
    private void refreshData(Context context, RefreshCallback callback) {
        // 记录开始时间用于计算耗时
        long startTime = System.nanoTime();

        // 调用异步刷新方法
        refreshAsyncDataInfo(context, new RefreshCallback() {
            // Runs on the main thread, once the network type has arrived.
            @Override
            public void onSuccess() {
                // 计算刷新耗时（毫秒）
                long duration = System.nanoTime() - startTime;
                // Same truncation as at init. For example, 40,900,000 ns gives 40 ms, stored as
                // cost_time.
                long time = duration / 1000000;
                GSLogger.coreD("[env] refresh ready, cost=%sms", time);
                EnvPool.getInstance().setEnvInfo("cost_time", String.valueOf(time));
                // The snapshot cached below is taken after cost_time is set, so the new cost is
                // included in it. Its timestamp starts the 5-second freshness window.
                GSLogger.coreD("[env] params=%s", GSLogger.secureJson(EnvPool.getInstance().getAllEnvInfo()));
                // 创建新的异步结果对象，包含当前数据和时间戳
                AsyncResult asyncResult = new AsyncResult(EnvPool.getInstance().getAllEnvInfo(), System.currentTimeMillis());
                // 更新缓存的结果数据
                cachedResult.set(asyncResult);

                // 如果调用方提供了回调，则执行成功回调
                if (callback != null) {
                    // The caller's callback runs only after the cache has been updated.
                    callback.onSuccess();
                }
            }
        });
    }


    /**
     * 刷新环境信息的公共入口方法
     * <p>
     * 该方法作为公共API，用于启动环境信息刷新流程。
     * 它在调用刷新前会进行参数有效性检查，确保回调和上下文不为空。
     *
     * @param context  应用程序上下文，用于获取系统服务和环境信息
     * @param callback 刷新完成后的回调接口，用于通知调用方处理结果
     */
    public void refreshEnvInfo(Context context, RefreshCallback callback) {
        // 检查回调参数是否为null，如果为null则记录错误日志并返回
        if (callback == null) {
            GSLogger.coreE("RefreshCallback is null in refreshEnvInfo");
            return;
        }

        // 检查上下文参数是否为null，如果为null则记录错误日志并返回
        if (context == null) {
            GSLogger.coreE("Context is null in refreshEnvInfo");
            return;
        }

        // 如果数据已过期，则刷新数据
        if (isExpired()) {
            // Stale or missing data triggers an async refresh, with the callback later on the main
            // thread. Fresh data calls back synchronously on the caller's thread. The init path
            // never fills cachedResult, so the first refresh always runs.
            refreshData(context, callback);
        } else {
            // 数据未过期，直接返回成功
            callback.onSuccess();
        }
    }


    /**
     * 检查缓存数据是否已过期
     * 判断当前缓存的环境数据是否需要更新，如果数据不存在或已超过预设的过期时间，则返回true
     *
     * @return 如果数据已过期或不存在返回true，否则返回false
     */
    private boolean isExpired() {
        AsyncResult result = cachedResult.get();
        // For example, with a timestamp of 1000: at 6000 the age is 5000, which is not over the
        // limit, so the data is fresh; at 6001 it is expired.
        return result == null || System.currentTimeMillis() - result.getTimestamp() > DATA_EXPIRATION_TIME_MS;
    }

    // ========== 公共 API 方法 ==========

    /**
     * 设置单个环境信息
     * 这是一个便捷方法，用于在环境池中添加或更新单个键值对
     * 只有当key不为null时才会执行设置操作
     *
     * @param key   环境信息的键名
     * @param value 环境信息的值
     */
    public void setEnvInfo(String key, String value) {
        // 检查key是否为null，避免空指针异常
        if (key != null) {
            // 将键值对设置到环境池中
            EnvPool.getInstance().setEnvInfo(key, value);
        }
    }

    /**
     * 设置环境信息
     * 该方法将传入的JSON对象中的数据设置到环境池中
     *
     * @param jsonObject 包含环境信息的JSON对象，如果为null则不执行任何操作
     */
    public void setEnvInfo(JSONObject jsonObject) {
        // 检查传入的JSON对象是否为null，如果不为null则将其设置到环境池中
        if (jsonObject != null) {
            // A null object is ignored. Otherwise EnvPool decides how the entries are merged.
            EnvPool.getInstance().setEnvInfo(jsonObject);
        }
    }

    /**
     * 从环境池中获取字符串类型的环境信息
     * 这是一个便捷方法，用于直接从EnvPool中获取环境变量值
     *
     * @param key          要获取的环境变量的键名
     * @param defaultValue 当指定键不存在时返回的默认值
     * @return 对应键的环境变量值，如果不存在则返回默认值
     */
    public String getStringFromEnv(String key, String defaultValue) {
        // 调用EnvPool单例的getStringEnv方法获取字符串环境变量
        return EnvPool.getInstance().getStringEnv(key, defaultValue);
    }

    /**
     * 清理资源
     * 执行以下操作：
     * 1. 取消定时器和停止线程池
     * 2. 清理回调列表和缓存数据
     * 3. 重置所有状态标志
     */
    public synchronized void cleanup() {
        // Synchronized on the same monitor as ensureExecutor, so a rebuild cannot interleave with
        // the teardown.
        cleanupTimer();
        futures.clear();
        callbackList.clear();
        cachedResult.set(null);
        // Resetting both flags lets the next initEnvByPrivate start a new run. Callbacks that were
        // still queued are dropped without being called.
        initSuccess.set(false);
        isInit.set(false);
        ExecutorService exec = executor;
        // Setting the field to null first makes ensureExecutor build a new pool. shutdownNow
        // interrupts running workers, and each task logs the resulting exception from its latch
        // wait.
        executor = null;
        if (exec != null) {
            exec.shutdownNow();
        }
    }


    /**
     * 清理定时器：取消并释放定时器资源
     * 防止内存泄漏和不必要的后台任务
     */
    private void cleanupTimer() {
        // Called from processSuccess, callSuccessWithTime and cleanup. Setting the field to null
        // afterwards makes a later cleanupTimer a no-op.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    // ========== 内部静态类 ==========

    /**
     * 单例持有者类
     * 使用静态内部类实现线程安全的延迟单例模式
     * JVM保证了静态内部类的线程安全性
     */
    private static class SingletonHolder {
        /**
         * Built during SingletonHolder initialization, which happens on the first getInstance
         * call.
         */
        private static final EnvUtils INSTANCE = new EnvUtils();
    }


    /**
     * 异步结果封装类
     * 用于存储环境数据和时间戳，提供数据时效性管理
     */
    static class AsyncResult {
        /**
         * 数据部分：存储实际的环境数据JSON对象
         */
        private final JSONObject data;

        /**
         * 时间戳：记录数据生成时间，用于判断数据是否过期
         */
        private final long timestamp;

        /**
         * 构造函数：创建异步结果对象
         *
         * @param data      环境数据JSON对象
         * @param timestamp 数据生成时间戳
         */
        public AsyncResult(JSONObject data, long timestamp) {
            // data is kept as the reference EnvPool returned, and timestamp is wall-clock
            // milliseconds from currentTimeMillis.
            this.data = data;
            this.timestamp = timestamp;
        }

        /**
         * 获取数据
         *
         * @return 环境数据JSON对象
         */
        public JSONObject getData() {
            return data;
        }

        /**
         * 获取时间戳
         *
         * @return 数据生成时间戳（毫秒）
         */
        public long getTimestamp() {
            // Compared with System.currentTimeMillis() in isExpired against the 5000 ms limit.
            return timestamp;
        }
    }
}
