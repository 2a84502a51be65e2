package com.gs.sdk.wrapper;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.plugin.manager.WrapperManager;
import com.gs.sdk.utils.LogUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers whether a module has a handler for a method: FENLETIX empties a call's params when it
 * has none, and callBool(module, "hasSupport", {method: name}) is answered here.
 */
public class GSSupport {

    private static final String FACTORY_PACKAGE = "com.gs.sdk.plugin.factory.";

    private volatile static GSSupport instance = null;

    /**
     * Lower-case method names each default wrapper class answers, cached per class.
     */
    private final Map<Class<?>, Set<String>> managerMethods = new ConcurrentHashMap<>();

    public static GSSupport getInstance() {
        if (null == instance) {
            synchronized (GSSupport.class) {
                if (null == instance) {
                    instance = new GSSupport();
                }
            }
        }
        return instance;
    }

    /**
     * True when module has a handler for the method named under the key "method" of params: a
     * default wrapper (factory.Common*) registered for the module that answers it, any other
     * WrapperManager registered for the module (its methods cannot be seen), or a class registered
     * with addWrapper for the module that has a public method of that name. "hasSupport" itself is
     * always supported, since it is answered here. A null module, params or method gives false.
     */
    public boolean hasSupport(String module, Map<String, Object> params) {
        if (module == null || params == null || params.get("method") == null) {
            return false;
        }
        String method = String.valueOf(params.get("method")).trim();
        if (method.isEmpty()) {
            return false;
        }
        if (method.equalsIgnoreCase("hasSupport")) {
            return true;
        }
        module = module.trim();
        FENLETIX sdk = FENLETIX.getInstance();
        for (WrapperManager manager : sdk.getCommonFactory().getCommonWrapper(module)) {
            if (manager != null && answers(manager, method)) {
                return true;
            }
        }
        LinkedList<String> classNames = sdk.getAllWrapper().get(module);
        if (classNames != null) {
            for (String className : classNames) {
                if (hasPublicMethod(className, method)) {
                    return true;
                }
            }
        }
        LogUtils.dF("[dispatch] no handler for module=%s, method=%s", module, method);
        return false;
    }

    /**
     * A default wrapper's invoke calls the inherited method of the same name (selectAccount
     * ignoring case), so its non-private instance methods other than invoke are what it answers.
     * The name is matched ignoring case.
     */
    private boolean answers(WrapperManager manager, String method) {
        Class<?> type = manager.getClass();
        if (!type.getName().startsWith(FACTORY_PACKAGE)) {
            return true;
        }
        Set<String> names = managerMethods.get(type);
        if (names == null) {
            names = new HashSet<>();
            try {
                for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                    for (Method m : c.getDeclaredMethods()) {
                        int modifiers = m.getModifiers();
                        if (!Modifier.isPrivate(modifiers) && !Modifier.isStatic(modifiers)
                                && !m.isSynthetic() && !m.getName().equals("invoke")) {
                            names.add(m.getName().toLowerCase(Locale.ROOT));
                        }
                    }
                }
            } catch (Throwable e) {
                // A class whose methods cannot be listed is taken to answer everything.
                LogUtils.eF("[dispatch] list methods of %s failed: %s", type.getName(), e.getMessage());
                return true;
            }
            managerMethods.put(type, names);
        }
        return names.contains(method.toLowerCase(Locale.ROOT));
    }

    /**
     * Matches the way the reflection path of FENLETIX.call looks methods up: by exact public name.
     */
    private boolean hasPublicMethod(String className, String method) {
        try {
            for (Method m : Class.forName(className).getMethods()) {
                if (m.getName().equals(method)) {
                    return true;
                }
            }
        } catch (Throwable e) {
            LogUtils.dF("[dispatch] wrapper class %s not usable: %s", className, e.getMessage());
        }
        return false;
    }
}
