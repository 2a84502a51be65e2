/*
 * Routes game-side API calls to registered wrapper managers and reflected plugin classes, and
 * turns wrapper results into JSON callbacks for the game's listeners. The call, callString,
 * callBool and callInt entry points filter params through GSSupport, run the inherited invoke over
 * the module's wrapper managers, and then reflect on class names added with addWrapper; the typed
 * variants reflect only when invoke returned null. Results come back through onSuccess and onFaile
 * into processResult, which has the inherited checkWrapper rebuild platformData and then
 * dispatches by the code stored there. getResult and getFailedResult build the JSON envelope of
 * code, message and data that onResultListener hands to the registered listeners.
 */
package com.gs.sdk;

import android.os.Handler;
import android.os.Looper;

import com.gs.sdk.base.ISDKListener;
import com.gs.sdk.base.OnGSListener;
import com.gs.sdk.net.module.fenletix.GSGroupRequest;
import com.gs.sdk.plugin.GSPerformance;
import com.gs.sdk.plugin.check.processor.ValidMethodProcessor;
import com.gs.sdk.plugin.manager.WrapperManager;
import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.utils.LogUtils;
import com.gs.sdk.utils.ReflectUtils;
import com.gs.sdk.wrapper.GSSupport;
import com.gs.sdk.wrapper.GSWrapperCode;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class FENLETIXReflection extends FENLETIXWrapper implements ISDKListener {
/**
 * Listeners notified by onResultListener; addGSListener keeps at most one listener per concrete
 * class name.
 */
private final List<OnGSListener> onGSListeners = Collections.synchronizedList(new ArrayList<OnGSListener>());
/**
 * Maps a module name to an ordered list of plugin class names with no duplicates; call and the
 * typed call methods look up their module argument here and try the classes in insertion order.
 */
private final Map<String, LinkedList<String>> wrapper = new ConcurrentHashMap<>();
/**
 * Argument validators keyed "wrapperName.methodName" by addCheckProcessor and handed to
 * ValidMethodProcessor.getProcessorForMethod by checkParamsProcessor.
 */
private final Map<String, ValidMethodProcessor> checkProcessorMap = new ConcurrentHashMap<>();
public final Handler mainHandler = new Handler(Looper.getMainLooper());
/**
 * Set to true by call when the method is openAgreement or checkOpenAgreement; nothing in this
 * class resets it.
 */
public boolean hasAgreement = false;
public boolean isInitialization = false;
/**
 * Extra device fields merged into params by callString for getDeviceInfo; device_id is refreshed
 * on each such call.
 */
public Map<String, String> deviceInfo = new ConcurrentHashMap<>();
/**
 * Holds the map last passed to init by reference, so later changes the caller makes to that map
 * show through getInitData.
 */
private Map<String, Object> initData = new HashMap<>();

    public LinkedList<WrapperManager> getCommonWrapper(String method) {
        return commonFactory.getCommonWrapper(method);
    }

    public Map<String, LinkedList<String>> getAllWrapper() {
        return wrapper;
    }

    // 通知对外回调
    private void onResultListener(String module, String method, String result) {
        // A null module, method or result drops the callback without notifying anyone.
        if (module == null || method == null || result == null) {
            return;
        }
        // Iterates over a snapshot, so a listener can add or remove listeners from inside its
        // callback without disturbing this loop; each listener's exception is caught so the
        // remaining listeners still receive the result.
        List<OnGSListener> listeners = new ArrayList<>(onGSListeners);
        for (OnGSListener gsListener : listeners) {
            if (gsListener == null) {
                LogUtils.e("[dispatch] listener not found, please check callback setup");
            } else {
                try {
                    LogUtils.dF("[dispatch] game received callback, module=%s, method=%s, result=%s",
                            module,
                            method,
                            LogUtils.encryptSensitive(result));
                    gsListener.callback(module, method, result);
                } catch (Exception e) {
                    LogUtils.eF("[dispatch] callback result failed, error: %s", e.getMessage());
                }
            }
        }
    }

    /**
     * Only platform.login passes the result to listeners unwrapped, as String.valueOf(result);
     * permission.request keeps the supplied code, using SUCCESS when it is null; every other
     * module and method is wrapped with SUCCESS whatever code is passed.
     */
    public void onResultSuccessListener(GSWrapperCode code, String module,
                                        String method, Object result) {
        LogUtils.dF("[dispatch] handle success result, module=%s, method=%s, result=%s",
                module, method, LogUtils.encryptSensitive(String.valueOf(result)));
        if ("login".equals(method) && "platform".equals(module)) {
            onResultListener(module, method, String.valueOf(result));
        } else if ("request".equals(method) && "permission".equals(module)) {
            if (code == null) {
                onResultListener(module, method, getResult(GSWrapperCode.SUCCESS, result));
            } else {
                onResultListener(module, method, getResult(code, result));
            }
        } else {
            onResultListener(module, method, getResult(GSWrapperCode.SUCCESS, result));
        }
    }

    /**
     * 失败结果回调
     * @param module 模块名
     * @param method 方法名
     * @param result 事件状态
     * @param detail 描述
     */
    public void onResultFailedListener(String module, String method, GSWrapperCode result, Object detail) {
        LogUtils.dF("[dispatch] handle failed result, module=%s, method=%s, error=%s",
                module, method, String.valueOf(detail));
        // A null detail makes getFailedResult throw when it reads the detail's class; the catch
        // only logs it, so no listener is called.
        try {
            onResultListener(module, method, getFailedResult(result, detail));
        } catch (Exception e) {
            LogUtils.eF("[dispatch] handle failed result error: %s", printErrorInfo(e));
        }
    }

    /**
     * Replaces by class name, not identity: adding a second instance of the same listener class
     * removes the first. onGSListener must be non-null, since its class is read.
     */
    public void addGSListener(OnGSListener onGSListener) {
        Iterator<OnGSListener> iterator = onGSListeners.iterator();
        while (iterator.hasNext()) {
            OnGSListener listener = iterator.next();
            if (listener.getClass().getName().equals(onGSListener.getClass().getName())) {
                LogUtils.d("[dispatch] duplicate listener, remove old one");
                iterator.remove();
            }
        }
        this.onGSListeners.add(onGSListener);
    }

    public void init(Map<String, Object> params, OnGSListener onGSListener) {
        // The null check lets init run without a listener; an equal listener is not re-added, and
        // addGSListener still evicts an older instance of the same class.
        if (!onGSListeners.contains(onGSListener) && onGSListener != null) {
            addGSListener(onGSListener);
        }
        // params must be non-null. A groupLogin entry is passed on through String.valueOf, so a
        // non-string value arrives as its string form.
        if (params.containsKey("groupLogin")) {
            GSGroupRequest.getInstance().setGroupAccount(String.valueOf(params.get("groupLogin")));
        }

        LogUtils.dF("[dispatch] init start, params=%s, listener=%s", LogUtils.secureJson(params), onGSListener);
        initData = params;
    }

    // 对 wrapper 进行加入
    public void addWrapper(String method, String line) {
        // The key is matched against the module argument of call, not a method name; a class
        // already listed is not added twice, and the order of addition is the order in which the
        // call methods try the classes.
        LinkedList<String> lines = wrapper.get(method);
        lines = lines==null?new LinkedList<String>():lines;
        if (!lines.contains(line)) {
            lines.add(line);
        }
        wrapper.put(method, lines);
    }

    public Map<String, Object> getInitData() {
        return initData;
    }

    /**
     * checkWrapper replaces platformData with a fresh map filled by the processor registered for
     * wrapperName, so a wrapper with no processor leaves it empty and the result is dropped here.
     */
    private void processResult(boolean isSuccess, int wrappererCode, String wrapperName, Object jsonObject) {
        checkWrapper(wrapperName, wrappererCode);

        if (platformData.isEmpty()) {
            return;
        }

        // The module and method reported to the game come from platformData, not from wrapperName;
        // a missing key becomes the string "null".
        String wrapper = String.valueOf(platformData.get("wrapper"));

        String method = String.valueOf(platformData.get("method"));

        Object code = platformData.get("code");

        // Only a GSWrapperCode value dispatches; SUCCESS goes to the success path and any other
        // code to the failure path with the raw result as detail.
        if (code instanceof GSWrapperCode) {
            GSWrapperCode gsWrapperCode = (GSWrapperCode)code;
            if (code == GSWrapperCode.SUCCESS) {
                onResultSuccessListener(gsWrapperCode, wrapper, method, jsonObject);
            } else {
                try {
                    onResultFailedListener(wrapper, method, gsWrapperCode, jsonObject);
                } catch (Throwable e) {
                    onResultFailedListener(wrapper, method, gsWrapperCode, String.valueOf(jsonObject));
                }
            }
        } else {
            LogUtils.d("[dispatch] type cast failed, wait for next result");
        }
    }

    /**
     * jsonString is the module name; it and method must be non-null because both are trimmed
     * before use, while the typed variants do not trim their arguments.
     */
    public void call(String jsonString, String method, Map<String, Object> params) {
        jsonString = jsonString.trim();
        method = method.trim();
        if (!jsonString.equals("crash")) {

            LogUtils.dF("[dispatch] request api, module=%s, method=%s, params=%s", jsonString, method, LogUtils.secureJson(params));
        }
        // Validation sees the caller's params before GSSupport filtering; callString validates
        // after filtering, and callBool and callInt validate after invoke.
        checkParamsProcessor(jsonString, method, "call", params);

        if (method.equals("openAgreement") || method.equals("checkOpenAgreement")) {
            hasAgreement = true;
        }
        // An unsupported module and method pair does not stop the call: params is swapped for an
        // empty map and the call goes ahead with no arguments. The support check gets a copy with
        // "method" added, so the caller's map is left unchanged.
        if (params == null){
            params = new HashMap<>();
        } else {
            Map<String,Object> temp = new HashMap<>(params);
            temp.put("method",method);
            if (!GSSupport.getInstance().hasSupport(jsonString,temp)){
                params = new HashMap<>();
            }
        }

        // invoke's result is ignored here, and call always goes on to the reflected classes as
        // well, so one call can reach both a wrapper manager and a plugin class.
        GSPerformance.getInstance().onCall(jsonString, method, new HashMap<>(params));
        invoke(jsonString, method, params);
        LinkedList<String> classNames = wrapper.get(jsonString);
        if (classNames != null) {
            LogUtils.dF("[dispatch] wrapper class list: %s", classNames.toString());
        } else {
            LogUtils.d("[dispatch] wrapper class list: null");
        }
        if (classNames == null) return;
        // Each listed class is instantiated through ReflectUtils and matched by method name among
        // its public methods. A match is invoked with no arguments when params is empty, otherwise
        // with one Map<String,String> from object2string. A failure for one class is logged and
        // the loop moves on to the next.
        for (String className : classNames) {
            try {
                ReflectUtils reflectUtils = ReflectUtils.reflect(className).newInstance();
                List<String> allMethod = findAllMethods(reflectUtils.get().getClass().getMethods());
                if (allMethod.contains(method)) {
                    if (params.isEmpty()) {
                        reflectUtils.method(method).get();
                        continue;
                    } else {
                        reflectUtils.method(method, object2string(params)).get();
                        continue;
                    }
                }
            } catch (Throwable e) {
                LogUtils.dF("[dispatch] call reflection failed: %s", FENLETIX.getInstance().printErrorInfo(e));
            }
        }
    }

    /**
     * Returns the first non-null invoke result as a string, otherwise the String returned by the
     * first matching plugin method, otherwise an empty string.
     */
    public String callString(String jsonString, String method, Map<String, Object> params) {
        LogUtils.dF("[dispatch] request api (return String), module=%s, method=%s, params=%s", jsonString, method, LogUtils.secureJson(params));
        if (params == null){
            params = new HashMap<>();
        } else {
            Map<String,Object> temp = new HashMap<>(params);
            temp.put("method",method);
            if (!GSSupport.getInstance().hasSupport(jsonString,temp)){
                params = new HashMap<>();
            }
        }
        // Runs after GSSupport filtering, so for unsupported calls the validator sees the empty
        // replacement map.
        checkParamsProcessor(jsonString, method, "callString", params);
        // When GSSupport accepted the call, params is the caller's own map, so the device fields
        // merged here are written into it.
        if (method.equalsIgnoreCase("getDeviceInfo")) {
            deviceInfo.put("device_id", FENLETIX.getInstance().getDeviceId());
            params.putAll(deviceInfo);
        }
        Object invoke = invoke(jsonString, method, params);
        if (invoke != null) {
            return invoke.toString();
        }
        LinkedList<String> classNames = wrapper.get(jsonString);
        if (classNames == null) return "";
        for (String className : classNames) {
            try {
                ReflectUtils reflectUtils = ReflectUtils.reflect(className).newInstance();
                List<String> allMethod = findAllMethods(reflectUtils.get().getClass().getMethods());
                if (allMethod.contains(method)) {
                    LogUtils.dF("[dispatch] invoke method: %s --> %s --> return string --> %s",
                            reflectUtils.get().getClass().getSimpleName(),
                            method,
                            LogUtils.secureJson(params));
                    if (params.isEmpty()) {
                        // A non-String return throws ClassCastException, which the catch logs
                        // before the next class is tried.
                        return (String) reflectUtils.method(method).get();
                    } else {
                        Map<String, String> object2string = object2string(params);
                        return (String) reflectUtils.method(method, object2string).get();
                    }
                }
            } catch (Throwable e) {
                LogUtils.dF("[dispatch] callString reflection failed: %s", FENLETIX.getInstance().printErrorInfo(e));
            }
        }
        return "";
    }

    /**
     * Returns true only when invoke's result prints exactly as "true", so "TRUE" gives false.
     * Otherwise the boolean from the first matching plugin method decides, and false is the
     * fallback.
     */
    public boolean callBool(String jsonString, String method, Map<String, Object> params) {
        LogUtils.dF("[dispatch] request api (return Bool), module=%s, method=%s, params=%s", jsonString, method, LogUtils.secureJson(params));
        if (params == null){
            params = new HashMap<>();
        } else {
            Map<String,Object> temp = new HashMap<>(params);
            temp.put("method",method);
            if (!GSSupport.getInstance().hasSupport(jsonString,temp)){
                params = new HashMap<>();
            }
        }
        // A hassupport query, in any letter case, is answered directly by GSSupport with the
        // filtered params, before any wrapper runs.
        if (method.equalsIgnoreCase("hassupport")) {
            return GSSupport.getInstance().hasSupport(jsonString,params);
        }

        Object invoke = invoke(jsonString, method, params);
        checkParamsProcessor(jsonString, method, "callBool", params);
        if (invoke != null) {
            return invoke.toString().equals("true");
        }

        LinkedList<String> classNames = wrapper.get(jsonString);
        if (classNames == null) return false;
        for (String className : classNames) {
            try {
                ReflectUtils reflectUtils = ReflectUtils.reflect(className).newInstance();
                List<String> allMethod = findAllMethods(reflectUtils.get().getClass().getMethods());
                if (allMethod.contains(method)) {
                    LogUtils.dF("[dispatch] invoke method: %s --> %s --> return boolean --> %s",
                            reflectUtils.get().getClass().getSimpleName(),
                            method,
                            LogUtils.secureJson(params));
                    if (params.isEmpty()) {
                        // Casting a null or non-Boolean return throws; the catch logs it and the
                        // next class is tried.
                        return (boolean) reflectUtils.method(method).get();
                    } else {
                        Map<String, String> object2string = object2string(params);
                        return (boolean) reflectUtils.method(method, object2string).get();
                    }
                }
            } catch (Throwable e) {
                LogUtils.dF("[dispatch] callBool reflection failed: %s", FENLETIX.getInstance().printErrorInfo(e));
            }
        }
        return false;
    }

    /**
     * Returns -1001 when invoke's result is not a decimal int, when the module has no plugin
     * classes, or when no class handles the method. For example, "42" gives 42 while "4.2" gives
     * -1001.
     */
    public int callInt(String jsonString, String method, Map<String, Object> params) {
        LogUtils.dF("[dispatch] request api (return Int), module=%s, method=%s, params=%s", jsonString, method, LogUtils.secureJson(params));
        if (params == null){
            params = new HashMap<>();
        } else {
            Map<String,Object> temp = new HashMap<>(params);
            temp.put("method",method);
            if (!GSSupport.getInstance().hasSupport(jsonString,temp)){
                params = new HashMap<>();
            }
        }
        Object invoke = invoke(jsonString, method, params);
        checkParamsProcessor(jsonString, method, "callInt", params);
        if (invoke != null) {
            try {
                return Integer.parseInt(invoke.toString());
            } catch (Exception e) {
                return -1001;
            }
        }

        LinkedList<String> classNames = wrapper.get(jsonString);
        if (classNames == null) return -1001;
        for (String className : classNames) {
            try {
                ReflectUtils reflectUtils = ReflectUtils.reflect(className).newInstance();
                List<String> allMethod = findAllMethods(reflectUtils.get().getClass().getMethods());
                if (allMethod.contains(method)) {
                    LogUtils.dF("[dispatch] invoke method: %s --> %s --> return number --> %s",
                            reflectUtils.get().getClass().getSimpleName(),
                            method,
                            LogUtils.secureJson(params));
                    if (params.isEmpty()) {
                        return (int) reflectUtils.method(method).get();
                    } else {
                        Map<String, String> object2string = object2string(params);
                        return (int) reflectUtils.method(method, object2string).get();
                    }
                }
            } catch (Throwable e) {
                LogUtils.dF("[dispatch] callInt reflection failed: %s", FENLETIX.getInstance().printErrorInfo(e));
            }
        }
        return -1001;
    }

    /**
     * A String payload is parsed so that JSON text is embedded as an object instead of a quoted
     * string: "{\"a\":1}" becomes data {"a":1}, while text that fails to parse, or parses to null,
     * stays a plain string. code must be non-null because its fields are read.
     */
    public String getResult(GSWrapperCode code, Object data) {
        JSONObject jsonObject = new JSONObject();
        if (data instanceof String) {
            String strData = String.valueOf(data);
            try {
                JSONObject object = JSON.parseObject(strData);
                if (object != null) {
                    jsonObject.put("data", object);
                } else {
                    jsonObject.put("data", data);
                }
            } catch (Exception e) {
                jsonObject.put("data", strData);
            }
        } else {
            jsonObject.put("data", data);
        }
		jsonObject.put("code", code.code);
		jsonObject.put("message", code.message);
        return jsonObject.toJSONString();
    }

    /**
     * Keeps names only, so overloads and inherited public methods collapse into one name and a
     * match says nothing about parameter types.
     */
    public List<String> findAllMethods(Method[] methods){
        List<String> methodList = new ArrayList<>();
        for (Method method : methods) {
            methodList.add(method.getName());
        }
        return methodList;
    }

    /**
     * Does nothing when commonFactory has been set to null.
     */
    public void addProcessorForMethod(String method,WrapperMethodProcessor processor){
        if (commonFactory != null) {
            commonFactory.addProcessorForMethod(method, processor);
        }
    }

    /**
     * methodLevel names the calling variant ("call", "callString", "callBool" or "callInt") so the
     * validator can tell which entry point is running.
     */
    private void checkParamsProcessor(String jsonString, String method, String methodLevel, Map<String, Object> params) {
        ValidMethodProcessor processor = ValidMethodProcessor.getProcessorForMethod(jsonString,method,methodLevel,checkProcessorMap);
        processor.checkProcess(jsonString, method, methodLevel,params);
    }

    public void addCheckProcessor(String wrapperName, String methodName, ValidMethodProcessor processor) {
        // For example, wrapperName "user" and methodName "login" give the key "user.login"; a
        // later registration under the same key replaces the earlier one.
        checkProcessorMap.put(wrapperName + "." + methodName, processor);
    }

    public Map<String,Object> getPlatformData() {
        // checkWrapper replaces this map on every wrapper result, so a reference kept from an
        // earlier call does not see later results.
        return platformData;
    }

    @Override
    public void onSuccess(int wrappererCode, String wrapperName, Object jsonObject) {
        processResult(true, wrappererCode, wrapperName, jsonObject);
    }

    @Override
    public void onFaile(int wrappererCode, String wrapperName, String message) {
        // The failure message travels as the result object, so getFailedResult takes its String
        // branch.
        processResult(false, wrappererCode, wrapperName, message);
    }

	/**
	 * Starts from the code's message and lets the payload override it. For String, Map and
	 * JSON-object data a "msg" key wins over "message" because it is written last, so
	 * {"message":"a","msg":"b"} yields message "b". Strings that fail to parse or parse to null
	 * end in the catch, which makes both message and data the raw text. Collections and arrays set
	 * only data; any other non-null object is round-tripped through fastjson and keeps the code's
	 * message.
	 */
	public String getFailedResult(GSWrapperCode code, Object data) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("code", code.code);
		jsonObject.put("message", code.message);
        LogUtils.d(data.getClass().getName());
        if (data instanceof String) {
            String strData = String.valueOf(data);
            try {
                JSONObject object = JSON.parseObject(strData);
                jsonObject.put("data", object);
                if (object.containsKey("message")) {
                    jsonObject.put("message", object.getString("message"));
                }
                if (object.containsKey("msg")) {
                    jsonObject.put("message", object.getString("msg"));
                }
            } catch (Throwable e) {
                jsonObject.put("message", strData);
                jsonObject.put("data", strData);
            }
        } else if (data instanceof Map){
            // Serialising and reparsing puts a fastjson copy of the map into the result rather
            // than the caller's map itself.
            jsonObject.put("data", JSON.parse(JSON.toJSONString(data)));
            Map map = (Map) data;
            try {
                if (map.containsKey("message")) {
                    jsonObject.put("message", map.get("message"));
                }
                if (map.containsKey("msg")) {
                    jsonObject.put("message", map.get("msg"));
                }
            } catch (Throwable e) {
                jsonObject.put("message", String.valueOf(data));
            }
        } else if (data instanceof JSONObject || data instanceof org.json.JSONObject) {
            JSONObject object = JSON.parseObject(data.toString());
            jsonObject.put("data", object);
            try {
                if (object.containsKey("message")) {
                    jsonObject.put("message", object.get("message"));
                }
                if (object.containsKey("msg")) {
                    jsonObject.put("message", object.get("msg"));
                }
            } catch (Throwable e) {
                jsonObject.put("message", String.valueOf(data));
            }
        } else if (data instanceof Collection || data instanceof JSONArray || data instanceof org.json.JSONArray) {
            try {
                jsonObject.put("data", JSON.parse(JSON.toJSONString(data)));
            } catch (Throwable e) {
                jsonObject.put("data", String.valueOf(data));
            }
        } else {
            if (data != null) {
                jsonObject.put("data", JSON.parse(JSON.toJSONString(data)));
            }
            jsonObject.put("message", code.message);
        }
		return jsonObject.toJSONString();
	}

    /**
     * Always returns 0 in this class.
     */
    public long getSpendTime(){
        return 0;
    }

    /**
     * Gives "unknown error" for null, and the class name alone when the message is null or blank
     * after flattening. For example, an IllegalStateException with "bad\nstate" gives
     * "java.lang.IllegalStateException: bad state".
     */
    public String printErrorInfo(Throwable t) {
        if (t == null) {
            return "unknown error";
        }
        String message = formatSingleLine(t.getMessage());
        return message == null || message.length() == 0
                ? t.getClass().getName()
                : String.format("%s: %s", t.getClass().getName(), message);
    }

    /**
     * Replaces each CR and LF with a space and trims the ends, so "a\r\nb" becomes "a  b" with two
     * spaces.
     */
    private String formatSingleLine(String message) {
        if (message == null) {
            return null;
        }
        return message
                .replace('\r', ' ')
                .replace('\n', ' ')
                .trim();
    }
}
