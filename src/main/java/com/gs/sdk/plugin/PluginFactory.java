/*
 * Builds the SDK's plugin objects from two asset XML files and from classes registered with the
 * common factory. loadSdk reads sdk_application_plugins.xml into a map of type to class name, and
 * sdk_plugins.xml into a map from integer plugin type to an ordered, duplicate-free list of class
 * names. It then initializes GSCps and GSNetwork. initPlugin and initPlugins turn those entries
 * into instances by reflection, preferring a constructor that takes an Activity and falling back
 * to a no-argument one. loadSdk must run before plugins are requested, or only factory-registered
 * classes are found.
 */
package com.gs.sdk.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Xml;

import com.gs.sdk.Constants;
import com.gs.sdk.FENLETIX;
import com.gs.sdk.utils.LogUtils;
import com.gs.sdk.utils.Utils;
import com.fenletix.core.util.dev.SDKParams;
import com.fenletix.core.util.pack.PackUtils;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 功能组件的生成工厂类
 * 使用时应先调用loadSdk接口去解析所有组件。
 */

public class PluginFactory {
    /**
     * Created lazily without synchronization; the private constructor makes getInstance the only
     * way to obtain it.
     */
    private static PluginFactory instance;
    /**
     * Maps the first attribute of each application tag to the second; filled by loadApplication.
     */
    private Map<String, String> applicationProxy = null;
    //本地支持的各功能组件及其对应的SDK
    private Map<Integer, List<String>> supportedPlugins = null;
    /**
     * Set when the factory is constructed and reset by loadSdk right before the plugin config is
     * parsed, so afterwards it marks the start of plugin loading.
     */
    public long startTime = System.currentTimeMillis();

    public static PluginFactory getInstance() {
        if (instance == null) {
            instance = new PluginFactory();
        }
        return instance;
    }

    private PluginFactory() {
        applicationProxy = new HashMap<>();
        supportedPlugins = new HashMap<>();
    }

    /**
     * 解析SDK组件配置，并初始化CPS和网络组件
     */
    public void loadSdk(Context context) {
        // Application entries are parsed first; startTime is reset only after that, so it excludes
        // this parsing.
        loadApplication(context);
        startTime = System.currentTimeMillis();
        loadPlugins(context);

        // Each init has its own try, so a failure in GSCps is logged and GSNetwork is still
        // initialized.
        try {
            GSCps.getInstance().init();
        } catch (Exception e) {
            LogUtils.d(FENLETIX.getInstance().printErrorInfo(e));
        }

        try {
            GSNetwork.getInstance().init();
        } catch (Exception e) {
            LogUtils.d(FENLETIX.getInstance().printErrorInfo(e));
        }
    }

    public void loadApplication(Context context) {
        String configs = Utils.getAssetConfigs(context, "sdk_application_plugins.xml");
        // A missing asset returns early and leaves applicationProxy as it was.
        if (configs == null) {
            LogUtils.d("[init] load Application class file failed");
            return;
        }
        StringBuilder appClassName = new StringBuilder("【Application】实现类");
        XmlPullParser xmlPullParser = Xml.newPullParser();
        try {
            xmlPullParser.setInput(new StringReader(configs));
            int event = xmlPullParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:

                        break;
                    case XmlPullParser.START_TAG:
                        if ("application".equals(xmlPullParser.getName())) {
                            // Attributes are read by position, not by name, so in each application
                            // tag the type must come first and the class name second. A repeated
                            // type keeps the later class name.
                            String type = xmlPullParser.getAttributeValue(0);
                            String sdkName = xmlPullParser.getAttributeValue(1);
                            appClassName.append("Application名称：【").append(type).append("】类名称：【").append(sdkName).append("】").append("\n");
                            applicationProxy.put(type, sdkName);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                event = xmlPullParser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // A parse error ends the scan but keeps entries already stored, and the summary log
            // below still runs.
            LogUtils.wF("[init] plugin class impl failed XmlPullParserException: %s", FENLETIX.getInstance().printErrorInfo(e));
        }
        LogUtils.d(appClassName.toString());
    }

    public void loadPlugins(Context context) {
        String configs = Utils.getAssetConfigs(context, "sdk_plugins.xml");
        if (configs == null) {
            LogUtils.d("[init] load plugin impl file failed");
            return;
        }
        XmlPullParser xmlPullParser = Xml.newPullParser();
        StringBuilder pluginClassName = new StringBuilder();
        try {
            xmlPullParser.setInput(new StringReader(configs));
            int event = xmlPullParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:

                        break;
                    case XmlPullParser.START_TAG:
                        if ("plugin".equals(xmlPullParser.getName())) {
                            // Also positional: attribute 0 is the class name and attribute 1 the
                            // numeric type.
                            String sdkName = xmlPullParser.getAttributeValue(0);
                            int type = Integer.parseInt(xmlPullParser.getAttributeValue(1));

                            pluginClassName.append("功能组件类型：").append("【").append(Constants.getPluginName(type)).append("】").append("【").append(sdkName).append("】").append("\n");

                            // Lists keep XML order and skip repeats; e.g. entries A, B, A for type
                            // 1 give [A, B], and getPluginName(1) returns A.
                            if (!supportedPlugins.containsKey(type)) {
                                supportedPlugins.put(type, new ArrayList<>());
                            }
                            if (!supportedPlugins.get(type).contains(sdkName)) {
                                supportedPlugins.get(type).add(sdkName);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                event = xmlPullParser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            LogUtils.wF("[init] plugin class impl failed XmlPullParserException: %s", FENLETIX.getInstance().printErrorInfo(e));
        }
        LogUtils.d(pluginClassName.toString());
    }

    public Map<String, String> getApplicationProxy() {
        // Returns the live map rather than a copy, so callers see entries added by later
        // loadApplication calls.
        return applicationProxy == null ? new HashMap<>() : applicationProxy;
    }

    /**
     * A class registered with the common factory for this type wins if it can be constructed;
     * otherwise the first configured class name for the type is loaded. Returns null when neither
     * yields an instance, which GSUser.init replaces with its default user.
     */
    public Object initPlugin(int pluginType) {
        Class<?> sdk = FENLETIX.getInstance().getCommonFactory().getPlugin(pluginType);
        LogUtils.dF("[init] init plugin: %s, type: %s", sdk, pluginType);
        if (sdk != null) {
            Object object = initConstructor(sdk);
            if (object != null) {
                return object;
            }
        }

        String sdkName = getPluginName(pluginType);
        if (sdkName == null) return null;
        return doPluginInstance(sdkName);
    }

    /**
     * Tries the Activity constructor with FENLETIX's context, then the no-argument one. Any
     * exception from the first, including one thrown inside the constructor, moves on to the
     * second; a failure there yields null.
     */
    private Object initConstructor(Class<?> sdk) {
        try {
            Constructor<?> constructor = sdk.getDeclaredConstructor(Activity.class);
            return constructor.newInstance(FENLETIX.getInstance().getContext());
        } catch (Exception e) {
            Object object = null;
            try {
                Constructor<?> constructor0 = sdk.getDeclaredConstructor();
                object = constructor0.newInstance();
            } catch (Exception e1) {
                return null;
            }
            return object;
        }
    }

    /**
     * Unlike initPlugin, this builds every plugin of the type: factory classes keyed by class
     * name, then configured names keyed by name.
     */
    public Map<String, Object> initPlugins(int pluginType) {
        StringBuilder pluginName = new StringBuilder();
        try {
            Map<String, Object> pluginMap = new HashMap<>();
            List<Class<?>> commonPlugins = FENLETIX.getInstance().getCommonFactory().getPlugins(pluginType);

            Iterator<Class<?>> iterator = commonPlugins.iterator();
            while (iterator.hasNext()) {
                Class<?> commonSdk = iterator.next();
                Object object = initConstructor(commonSdk);
                // Stored even when construction failed, so factory entries may hold null. A
                // configured entry with the same class name replaces it later.
                pluginMap.put(commonSdk.getName(), object);
            }
            LogUtils.dF("[init] CommonAddClass: %s", pluginMap);

            List<String> supportedPlugin = supportedPlugins.get(pluginType);
            // Missing types 1 and 2 are logged as errors, other types only at debug level; the
            // factory-built map is still returned.
            if (!supportedPlugins.containsKey(pluginType)) {
                if (pluginType == 1 || pluginType == 2) {
                    LogUtils.eF("[init] channel not support plugin type: %s", Constants.getPluginName(pluginType));
                } else {
                    LogUtils.dF("[init] channel not support plugin type: %s", Constants.getPluginName(pluginType));
                }
            } else {
                for (String sdkName : supportedPlugin) {
                    Object object = doPluginInstance(sdkName);
                    pluginName.append(Constants.getPluginName(pluginType) + "类名称：【").append(sdkName).append("】类对象：【").append(object).append("】").append("\n");
                    // Configured plugins that fail to construct are logged and left out instead of
                    // being stored as null.
                    if (object != null) {
                        pluginMap.put(sdkName, object);
                    } else {
                        LogUtils.eF("[init] plugin class impl failed: %s", sdkName);
                    }
                }
                LogUtils.dF("[init] CommonAddClass: %s", pluginName.toString());
                return pluginMap;
            }
            return pluginMap;
        } catch (Exception e) {
            // 出错时返回空集合
        }
        // Any exception while building discards partial results, so callers get an empty map,
        // never null.
        return new HashMap<>();
    }


    public SDKParams getSDKParams(Application gsApp) {
        return PackUtils.getInstance().getSDKParams(gsApp);
    }

    private boolean isSupportPlugin(int pluginType) {
        return supportedPlugins.containsKey(pluginType);
    }

    /**
     * Returns the first class name listed for the type, or null when the type was never configured
     * or its list is empty.
     */
    public String getPluginName(int pluginType) {
        String name = null;

        if (supportedPlugins.containsKey(pluginType)) {
            List<String> list = supportedPlugins.get(pluginType);
            if (list != null && !list.isEmpty()) {
                name = list.get(0);
            }
        }

        return name;
    }

    private Object doPluginInstance(String name) {
        Object object;
        Class<?> sdk = null;
        // Class lookup failures return null. A missing class logs a warning with its name, and any
        // other Throwable, such as a linkage error, logs its details.
        try {
            sdk = Class.forName(name);
        } catch (ClassNotFoundException e) {
            LogUtils.wF("[init] plugin class not found: %s", name);
            return null;
        } catch (Throwable e) {
            LogUtils.w(FENLETIX.getInstance().printErrorInfo(e));
            return null;
        }

        try {
            // Status "0" is recorded before construction and "1" only if both constructors fail.
            // The warning then prints the Activity constructor's exception, not the no-argument
            // one's.
            actionEvent(name, "0");
            Constructor<?> constructor = sdk.getDeclaredConstructor(Activity.class);
            object = constructor.newInstance(FENLETIX.getInstance().getContext());
        } catch (Exception e) {
            object = null;
            try {
                Constructor<?> constructor = sdk.getDeclaredConstructor();
                object = constructor.newInstance();
            } catch (Exception e1) {
                actionEvent(name, "1");
                LogUtils.w(FENLETIX.getInstance().printErrorInfo(e));
                return null;
            }
        }
        return object;
    }

    private void actionEvent(String name, String status) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("$event_message", "组件名称：" + name);
        extra.put("$event_status", status);
    }

    /**
     * Reads manifest meta-data for the calling package. Returns an empty Bundle when there is none
     * or the package lookup fails, so callers never get null.
     */
    public Bundle getMetaData(Context context) {
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            if (bundle != null) {
                return bundle;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // 未找到包信息时返回空Bundle
        }
        return new Bundle();
    }
}
