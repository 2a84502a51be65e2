/*
 * Holds the wrapper-manager factory and the per-result platformData map that subclasses dispatch
 * from. invoke asks the factory for the managers registered under a module and returns the first
 * non-null answer, converting params to strings with object2string for each attempt. checkWrapper
 * rebuilds platformData through the method processor registered for a wrapper, and
 * addCommonWrapper merges another factory's managers, processors and plugins into this one.
 */
package com.gs.sdk;

import com.gs.sdk.plugin.manager.CommonFactory;
import com.gs.sdk.plugin.manager.WrapperManager;
import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.utils.LogUtils;
import com.gs.sdk.wrapper.GSWrapperCode;
import com.fenletix.core.util.gson.GsonUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

public abstract class FENLETIXWrapper {
    /**
     * checkWrapper replaces this map as a whole rather than clearing it; readers take wrapper,
     * method and code from it after a result arrives.
     */
    public Map<String,Object> platformData = new ConcurrentHashMap<>();
    /**
     * Built eagerly with the default processors and wrappers; getCommonFactory rebuilds it the
     * same way only if this public field has been set to null.
     */
    public CommonFactory commonFactory = CommonFactory.builder()
            .initDefaultProcessors(true)
            .initDefaultWrappers(true)
            .build();

    public CommonFactory getCommonFactory() {
        if (commonFactory == null) {
            commonFactory = CommonFactory.builder()
                    .initDefaultProcessors(true)
                    .initDefaultWrappers(true)
                    .build();
        }
        return commonFactory;
    }

    /**
     * Flattens values for wrapper and plugin methods: null becomes "", String and boxed Integer,
     * Boolean, Float, Double and Long go through String.valueOf, org.json arrays use their own
     * toString, and everything else, lists included, goes through GsonUtils.toJson. For example,
     * {"n":5,"ok":true} gives {"n":"5","ok":"true"}.
     */
    public Map<String, String> object2string(Map<String, Object> params) {
        Map<String, String> map = new HashMap<>();
        for (String key : params.keySet()) {
            Object o = params.get(key);
            if (o == null) {
                map.put(key, "");
                continue;
            }
            if (params.get(key) instanceof String) {
                map.put(key, String.valueOf(params.get(key)));
                continue;
            }
            if (params.get(key) instanceof Integer) {
                map.put(key, String.valueOf(params.get(key)));
                continue;
            }
            if (params.get(key) instanceof Boolean) {
                map.put(key, String.valueOf(params.get(key)));
                continue;
            }
            if (params.get(key) instanceof Float) {
                map.put(key, String.valueOf(params.get(key)));
                continue;
            }
            if (params.get(key) instanceof Double) {
                map.put(key, String.valueOf(params.get(key)));
                continue;
            }
            if (params.get(key) instanceof Long) {
                map.put(key, String.valueOf(params.get(key)));
                continue;
            }
            if (o instanceof List) {
                map.put(key, GsonUtils.toJson(o));
                continue;
            }
            if (o instanceof JSONArray) {
                map.put(key, o.toString());
                continue;
            }
            if (o instanceof com.alibaba.fastjson.JSONArray) {
                map.put(key, GsonUtils.toJson(o));
                continue;
            }
            map.put(key, GsonUtils.toJson(o));
        }
        LogUtils.dF("[dispatch] final invoke params: %s", LogUtils.encryptSensitive(GsonUtils.toJson(map)));
        return map;
    }

    /**
     * The first argument selects the managers and the second is the name each manager is asked to
     * run. Managers are tried in list order, null entries are skipped, and the loop stops at the
     * first non-null result. Returns null when commonFactory is null or no manager answers.
     */
    public Object invoke(String method, String interfaceName, Map<String, Object> params) {
        if (commonFactory == null) {
            return null;
        }
        LinkedList<WrapperManager> commonWrapper = commonFactory.getCommonWrapper(method);
        Object invoke = null;
        for (WrapperManager wrapperManager : commonWrapper) {
            if (wrapperManager == null) {
                continue;
            }
            invoke = wrapperManager.invoke(interfaceName, object2string(params));
            if (invoke != null) {
                break;
            }
        }
        return invoke;
    }

    private void checkWrapper(String wrapperName, int wrappereCode, int code) {
        // A fresh map each time means nothing from an earlier result survives; with no processor
        // for wrapperName it stays empty, which FENLETIXReflection treats as nothing to dispatch.
        platformData = new ConcurrentHashMap<>();
        WrapperMethodProcessor processorForMethod = commonFactory.getProcessorForMethod(wrapperName);
        if (processorForMethod != null) {
            processorForMethod.processCode(wrappereCode, code, platformData);
        }
    }

    /**
     * Copies each manager, method processor and plugin class of other into this factory key by
     * key, through the factory's add methods.
     */
    public void addCommonWrapper(CommonFactory other) {

        Map<String, LinkedList<WrapperManager>> allWrapper = other.getAllWrapper();
        Set<Map.Entry<String, LinkedList<WrapperManager>>> entries = allWrapper.entrySet();
        for (Map.Entry<String, LinkedList<WrapperManager>> entry : entries) {
            LinkedList<WrapperManager> value = entry.getValue();
            for (WrapperManager wrapperManager : value) {
                LogUtils.dF("[dispatch] add wrapper manager, name=%s, manager=%s", entry.getKey(), wrapperManager);
                commonFactory.addWrapperManager(entry.getKey(), wrapperManager);
            }
        }
        Map<String, WrapperMethodProcessor> processorMap = other.getAllProcessors();
        Set<Map.Entry<String, WrapperMethodProcessor>> entrySet = processorMap.entrySet();
        for (Map.Entry<String, WrapperMethodProcessor> entry : entrySet) {
            WrapperMethodProcessor value = entry.getValue();
            LogUtils.dF("[dispatch] add wrapper method processor, name=%s, processor=%s", entry.getKey(), value);
            commonFactory.addProcessorForMethod(entry.getKey(), value);
        }
        Map<Integer, List<Class<?>>> plugins = other.getAllPlugins();
        Set<Map.Entry<Integer, List<Class<?>>>> entrySet1 = plugins.entrySet();
        for (Map.Entry<Integer, List<Class<?>>> entry : entrySet1) {
            List<Class<?>> value = entry.getValue();
            for (Class<?> aClass : value) {
                commonFactory.addPlugin(entry.getKey(), aClass);
            }
        }
    }

    /**
     * Passes GSWrapperCode.SUCCESS.code as the wrapper code and the given value as the second code
     * to the processor.
     */
    public void checkWrapper(String wrapperName, int code) {
        checkWrapper(wrapperName, GSWrapperCode.SUCCESS.code, code);
    }
}
