package com.gs.sdk.utils;

/**
 * Chained reflection for the SDK core: the same reflect / newInstance / method / get API and logic
 * as com.fenletix.core.util.env.common.ReflectUtils, which it extends; only the types are narrowed
 * so that chains keep this class.
 */
public class ReflectUtils extends com.fenletix.core.util.env.common.ReflectUtils {

    protected ReflectUtils(Class<?> type, Object object) {
        super(type, object);
    }

    /**
     * Throws a RuntimeException when the class is not found.
     */
    public static ReflectUtils reflect(String className) {
        return new ReflectUtils(forName(className), null);
    }

    @Override
    protected ReflectUtils wrap(Class<?> type, Object object) {
        return new ReflectUtils(type, object);
    }

    @Override
    public ReflectUtils newInstance(Object... args) {
        return (ReflectUtils) super.newInstance(args);
    }

    @Override
    public ReflectUtils method(String name, Object... args) {
        return (ReflectUtils) super.method(name, args);
    }
}
