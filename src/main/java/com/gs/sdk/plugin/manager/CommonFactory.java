/*
 * Keeps three registries that the rest of the SDK reads: lists of wrapper managers keyed by name,
 * method processors keyed by method name, and plugin classes keyed by an integer type. The
 * constructor is private, so instances come only from the nested Builder. The Builder stages
 * settings and custom entries, then build() or insert() makes a new factory. It loads the default
 * processors and wrappers if enabled, then layers the custom entries on top. Lookups for unknown
 * keys return an empty list or null instead of failing.
 */
package com.gs.sdk.plugin.manager;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.plugin.factory.CommonAds;
import com.gs.sdk.plugin.factory.CommonAgreement;
import com.gs.sdk.plugin.factory.CommonAnalytics;
import com.gs.sdk.plugin.factory.CommonAreaserver;
import com.gs.sdk.plugin.factory.CommonCrash;
import com.gs.sdk.plugin.factory.CommonHelp;
import com.gs.sdk.plugin.factory.CommonPermission;
import com.gs.sdk.plugin.factory.CommonPlatform;
import com.gs.sdk.plugin.factory.CommonPush;
import com.gs.sdk.plugin.factory.CommonShare;
import com.gs.sdk.plugin.factory.CommonTapTap;
import com.gs.sdk.plugin.factory.CommonTools;
import com.gs.sdk.plugin.factory.CommonWeb;
import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.plugin.wrapper.processor.impl.AdProcessor;
import com.gs.sdk.plugin.wrapper.processor.impl.AgreementProcessor;
import com.gs.sdk.plugin.wrapper.processor.impl.BindProcessor;
import com.gs.sdk.plugin.wrapper.processor.impl.EvaluateProcessor;
import com.gs.sdk.plugin.wrapper.processor.impl.ExitProcessor;
import com.gs.sdk.plugin.wrapper.processor.impl.GetInfoProcessor;
import com.gs.sdk.plugin.wrapper.processor.impl.InitProcessor;
import com.gs.sdk.plugin.wrapper.processor.impl.LoginProcessor;
import com.gs.sdk.plugin.wrapper.processor.impl.LogoutProcessor;
import com.gs.sdk.plugin.wrapper.processor.impl.OpenServerProcessor;
import com.gs.sdk.plugin.wrapper.processor.impl.PayProcessor;
import com.gs.sdk.plugin.wrapper.processor.impl.PayQueryProcessor;
import com.gs.sdk.plugin.wrapper.processor.impl.PermissionProcessor;
import com.gs.sdk.plugin.wrapper.processor.impl.PlatformAccountProcessor;
import com.gs.sdk.plugin.wrapper.processor.impl.PushProcessor;
import com.gs.sdk.plugin.wrapper.processor.impl.RegisterScreenshotProcessor;
import com.gs.sdk.plugin.wrapper.processor.impl.ScreenshotProcessor;
import com.gs.sdk.plugin.wrapper.processor.impl.ShareProcessor;
import com.gs.sdk.plugin.wrapper.processor.impl.SwitchProcessor;
import com.gs.sdk.plugin.wrapper.processor.impl.ToolsProcessor;
import com.gs.sdk.plugin.wrapper.processor.impl.WebProcessor;
import com.gs.sdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 通用类工厂 - 存放业务中通用类
 *
 */
public class CommonFactory extends WrapperFactory {
    /**
     * 平常使用到的东西
     */
    private final Map<String, LinkedList<WrapperManager>> commonWrapper = new ConcurrentHashMap<>();

    /**
     * 方法处理器映射表
     */
    private final Map<String, WrapperMethodProcessor> processorMap = new ConcurrentHashMap<>();

    /**
     * Per integer type, holds a list of plugin classes in which addPlugin keeps class names
     * unique, with the most recent registration last.
     */
    private final Map<Integer, List<Class<?>>> pluginMap = new ConcurrentHashMap<>();

    /**
     * Private so that every instance is assembled, and its defaults loaded, by the Builder.
     */
    private CommonFactory() {

    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void createWrapper(String wrapperName, WrapperManager wrapperManager) {
        // Goes through the same duplicate-skipping path as addWrapperManager, so both entry points
        // behave alike.
        addCommonFactory(wrapperName, wrapperManager);
    }

    /**
     * 获取通用工厂
     */
    public LinkedList<WrapperManager> getCommonWrapper(String wrapperName) {
        // An absent name yields a fresh empty list, so adding to it registers nothing; a present
        // name yields the stored list itself, so changes to it show up in the factory.
        return commonWrapper.get(wrapperName) == null ? new LinkedList<>() : commonWrapper.get(wrapperName);
    }

    public Map<String, LinkedList<WrapperManager>> getAllWrapper() {
        LinkedList<WrapperManager> wrapperManagers = new LinkedList<>();
        for (Map.Entry<String, LinkedList<WrapperManager>> stringLinkedListEntry : commonWrapper.entrySet()) {
            wrapperManagers.addAll(stringLinkedListEntry.getValue());
        }
        // Hands back the backing map itself, so callers see later registrations and can change it
        // directly.
        return commonWrapper;
    }



    /**
     * 获取所有注册的方法处理器
     */
    public Map<String, WrapperMethodProcessor> getAllProcessors() {
        // Live backing map, not a snapshot; entries added or removed later are visible through it.
        return processorMap;
    }

    /**
     * 获取所有的插件
     */
    public Map<Integer, List<Class<?>>> getAllPlugins() {
        return pluginMap;
    }

    /**
     * Fetches or creates the list for the name, skips a manager already in it (by equals), then
     * stores the list back. For example, adding the same manager twice under "agreement" leaves
     * one entry, while the same instance under "agreement" and "privacy" lands in both lists,
     * because the check is per name.
     */
    private void addCommonFactory(String wrapperName, WrapperManager wrapperManager) {

        LinkedList<WrapperManager> wrapperManagers = commonWrapper.get(wrapperName);
        if (wrapperManagers == null) {
            wrapperManagers = new LinkedList<>();
        }
        if (!wrapperManagers.contains(wrapperManager)) {
            wrapperManagers.add(wrapperManager);
        }
        commonWrapper.put(wrapperName, wrapperManagers);
    }

    /**
     * 获取指定方法的处理器
     *
     * @param methodName 方法名
     * @return 对应的处理器，不存在则返回null
     */
    public WrapperMethodProcessor getProcessorForMethod(String methodName) {
        // Null or whitespace-only names return null before the lookup, which also keeps a null key
        // away from ConcurrentHashMap.get, where it would throw.
        if (methodName == null || methodName.trim().isEmpty()) {
            return null;
        }
        return processorMap.get(methodName);
    }

    public void addProcessorForMethod(String methodName, WrapperMethodProcessor processor) {
        // Replaces any processor already under this name; ConcurrentHashMap throws
        // NullPointerException for a null name or processor.
        processorMap.put(methodName, processor);

    }

    public void removeProcessorForMethod(String methodName) {
        processorMap.remove(methodName);

    }

    public void addWrapperManager(String wrapperName, WrapperManager wrapperManager) {
        addCommonFactory(wrapperName, wrapperManager);
    }

    /**
     * 添加插件
     * @param type 类型
     * @param plugin 要添加的插件类
     */
    public void addPlugin(int type, Class<?> plugin) {
        List<Class<?>> plugins = pluginMap.get(type);
        if (plugins == null) {
            plugins = new ArrayList<>();
        }
        // Removes earlier entries by class name rather than by identity, then appends, so
        // re-adding moves a class to the end. Example: list [A, B], add A again → [B, A];
        // getPlugin then returns B.
        Iterator<Class<?>> iterator = plugins.iterator();
        while (iterator.hasNext()) {
            Class<?> existingPlugin = iterator.next();
            if (existingPlugin.getName().equals(plugin.getName())) {
                iterator.remove();
            }
        }
        plugins.add(plugin);
        pluginMap.put(type, plugins);
    }

    /**
     * 删除插件
     * @param type 类型
     * @param plugin 要删除的插件类
     */
    public void removePlugin(int type, Class<?> plugin) {
        // List.remove matches by Class equality, which is identity, and an unknown type does
        // nothing; the list stays in the map even when emptied.
        List<Class<?>> plugins = pluginMap.get(type);
        if (plugins != null) {
            plugins.remove(plugin);
        }
    }

    /**
     * 获取指定类型的插件列表。
     *
     * @param type 插件类型
     * @return 插件列表
     */
    public List<Class<?>> getPlugins(int type) {
        List<Class<?>> plugins = pluginMap.get(type);
        // Returns the stored list when it has entries, otherwise a new empty list that is not
        // linked to the map.
        return plugins != null && !plugins.isEmpty() ? plugins : new ArrayList<>();
    }

    public Class<?> getPlugin(int type) {
        List<Class<?>> plugins = pluginMap.get(type);
        // Yields the oldest surviving registration for the type, since addPlugin appends and moves
        // re-added classes to the end; null when none.
        return plugins != null && !plugins.isEmpty() ? plugins.get(0) : null;
    }

    /**
     * 初始化默认的包装器管理器
     */
    public void initDefaultWrappers() {
        // 注册默认的包装器管理器
        addWrapperManager("platform", CommonPlatform.getInstance());
        addWrapperManager("service", CommonAreaserver.getInstance());
        addWrapperManager("tool", CommonTools.getInstance());
        addWrapperManager("analytics", CommonAnalytics.getInstance());
        addWrapperManager("permission", CommonPermission.getInstance());
        addWrapperManager("help", CommonHelp.getInstance());
        addWrapperManager("crash", CommonCrash.getInstance());
        // This wrapper is registered only when the named class can be loaded from the factory's
        // class loader; otherwise a debug line is logged and initialisation continues.
        if (hasClass("com.fenletix.taptap.TapSDKSpical")) {
            addWrapperManager("taptap", CommonTapTap.getInstance());
        } else {
            LogUtils.d("[init] Skip taptap wrapper init: com.fenletix.taptap.TapSDKSpical not found");
        }

        addWrapperManager("web", CommonWeb.getInstance());
        addWrapperManager("agreement", CommonAgreement.getInstance());
        // The same agreement singleton is registered under a second name, so lookups for either
        // name reach it.
        addWrapperManager("privacy", CommonAgreement.getInstance());
        addWrapperManager("push", CommonPush.getInstance());
        // 注册分享管理器
        addWrapperManager("share", CommonShare.getInstance());
        addWrapperManager("ad", CommonAds.getInstance());
    }

    private boolean hasClass(String className) {
        try {
            // Passing false loads the class without running its static initialisers; catching
            // Throwable also covers linkage errors such as NoClassDefFoundError, not just
            // ClassNotFoundException.
            Class.forName(className, false, CommonFactory.class.getClassLoader());
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * 初始化默认的方法处理器
     */
    public void initDefaultProcessors() {
        addProcessorForMethod("method_init", new InitProcessor());
        addProcessorForMethod("method_login", new LoginProcessor());
        addProcessorForMethod("method_logout", new LogoutProcessor());
        addProcessorForMethod("method_exit", new ExitProcessor());
        addProcessorForMethod("method_bind", new BindProcessor());
        // Bind and unbind map to separate instances of the same processor type; the two
        // PlatformAccountProcessor keys below work the same way.
        addProcessorForMethod("method_unbind", new BindProcessor());
        addProcessorForMethod("method_switch", new SwitchProcessor());
        addProcessorForMethod("method_agreement", new AgreementProcessor());
        addProcessorForMethod("method_pay", new PayProcessor());
        addProcessorForMethod("method_query_product_details", new PayQueryProcessor());
        addProcessorForMethod("method_permission", new PermissionProcessor());
        addProcessorForMethod("method_open_server", new OpenServerProcessor());
        addProcessorForMethod("method_get_info", new GetInfoProcessor());
        addProcessorForMethod("method_push", new PushProcessor());
        addProcessorForMethod("method_evaluate", new EvaluateProcessor());
        addProcessorForMethod("platform:accountInfo", new PlatformAccountProcessor());
        addProcessorForMethod("method_share", new ShareProcessor());
        addProcessorForMethod("method_registerscreenshot", new RegisterScreenshotProcessor());
        addProcessorForMethod("method_screenshot", new ScreenshotProcessor());
        addProcessorForMethod("method_tools", new ToolsProcessor());
        addProcessorForMethod("method_peramble_code", new PlatformAccountProcessor());
        addProcessorForMethod("method_web", new WebProcessor());
        addProcessorForMethod("method_ad", new AdProcessor());
    }


    /**
     * CommonFactory构建器类
     */
    public static class Builder {

        /**
         * Both default sets load unless switched off before build() or insert().
         */
        private boolean initDefaultProcessors = true;
        private boolean initDefaultWrappers = true;

        /**
         * Staging maps that are copied into each factory the Builder makes; a reused Builder hands
         * the same processor and manager instances to every factory.
         */
        private Map<String, WrapperMethodProcessor> customProcessors = new ConcurrentHashMap<>();
        private Map<String, LinkedList<WrapperManager>> customWrappers = new ConcurrentHashMap<>();
        private final Map<Integer, List<Class<?>>> pluginMap = new ConcurrentHashMap<>();

        private Builder() {
        }

        /**
         * 设置是否初始化默认处理器
         */
        public Builder initDefaultProcessors(boolean initDefaultProcessors) {
            this.initDefaultProcessors = initDefaultProcessors;
            return this;
        }

        /**
         * 设置是否初始化默认包装器
         */
        public Builder initDefaultWrappers(boolean initDefaultWrappers) {
            this.initDefaultWrappers = initDefaultWrappers;
            return this;
        }

        /**
         * 添加自定义处理器
         */
        public Builder addProcessor(String methodName, WrapperMethodProcessor processor) {
            // A later call with the same method name replaces the earlier processor here, before
            // anything reaches a factory.
            customProcessors.put(methodName, processor);
            return this;
        }

        /**
         * 添加自定义包装器
         */
        public Builder addWrapper(String wrapperName, WrapperManager wrapperManager) {
            // No duplicate check here; duplicates under one name are dropped later, when
            // addCommonFactory applies them to the factory.
            LinkedList<WrapperManager> wrappers = customWrappers.get(wrapperName);
            if (wrappers == null) {
                wrappers = new LinkedList<>();
            }
            wrappers.add(wrapperManager);
            customWrappers.put(wrapperName, wrappers);
            return this;
        }

        /**
         * 添加插件
         */
        public Builder addPlugin(int type, Class<?> plugin) {
            // Applies the same by-name replacement rule as the factory's addPlugin, so a staged
            // list already has unique class names when it is copied over.
            List<Class<?>> plugins = pluginMap.get(type);
            if (plugins == null) {
                plugins = new ArrayList<>();
            }
            Iterator<Class<?>> iterator = plugins.iterator();
            while (iterator.hasNext()) {
                Class<?> existingPlugin = iterator.next();
                if (existingPlugin.getName().equals(plugin.getName())) {
                    iterator.remove();
                }
            }
            plugins.add(plugin);
            pluginMap.put(type, plugins);
            return this;
        }

        /**
         * Builds the factory the same way as build(), but hands it to FENLETIX.addCommonWrapper
         * instead of returning it. Defaults load first, so custom processors under the same method
         * name replace them, and custom wrappers are appended after the defaults of the same name.
         */
        public void insert() {
            CommonFactory factory = new CommonFactory();

            if (this.initDefaultProcessors) {
                // 初始化默认处理器
                factory.initDefaultProcessors();
            }

            if (this.initDefaultWrappers) {
                // 初始化默认包装器
                factory.initDefaultWrappers();
            }

            // 添加自定义处理器
            for (Map.Entry<String, WrapperMethodProcessor> entry : this.customProcessors.entrySet()) {
                // Writes straight into the new factory's map, replacing any default processor with
                // the same method name.
                factory.processorMap.put(entry.getKey(), entry.getValue());
            }

            // 添加自定义包装器
            for (Map.Entry<String, LinkedList<WrapperManager>> entry : this.customWrappers.entrySet()) {
                for (WrapperManager wrapperManager : entry.getValue()) {
                    factory.addCommonFactory(entry.getKey(), wrapperManager);
                }
            }

            for (Map.Entry<Integer, List<Class<?>>> entry : this.pluginMap.entrySet()) {
                for (Class<?> plugin : entry.getValue()) {
                    factory.addPlugin(entry.getKey(), plugin);
                }
            }
            // The factory is not returned; after this call, FENLETIX holds the only reference.
            FENLETIX.getInstance().addCommonWrapper(factory);
        }

        /**
         * 构建CommonFactory实例
         */
        public CommonFactory build() {
            // Same steps and order as insert(). Example: with defaults on,
            // addProcessor("method_pay", p) means getProcessorForMethod("method_pay") returns p,
            // not the default PayProcessor.
            CommonFactory factory = new CommonFactory();

            if (this.initDefaultProcessors) {
                // 初始化默认处理器
                factory.initDefaultProcessors();
            }

            if (this.initDefaultWrappers) {
                // 初始化默认包装器
                factory.initDefaultWrappers();
            }

            // 添加自定义处理器
            for (Map.Entry<String, WrapperMethodProcessor> entry : this.customProcessors.entrySet()) {
                factory.processorMap.put(entry.getKey(), entry.getValue());
            }

            // 添加自定义包装器
            for (Map.Entry<String, LinkedList<WrapperManager>> entry : this.customWrappers.entrySet()) {
                for (WrapperManager wrapperManager : entry.getValue()) {
                    // Custom managers are appended after any default managers under the same name;
                    // an instance already present there is skipped.
                    factory.addCommonFactory(entry.getKey(), wrapperManager);
                }
            }

            for (Map.Entry<Integer, List<Class<?>>> entry : this.pluginMap.entrySet()) {
                for (Class<?> plugin : entry.getValue()) {
                    // Re-applying the by-name rule keeps the staged order, because each staged
                    // list already holds unique names.
                    factory.addPlugin(entry.getKey(), plugin);
                }
            }

            return factory;
        }
    }
}
