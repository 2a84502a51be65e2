/*
 * Wraps a class or an object so that constructors and methods can be found and called by name and
 * chained. newInstance and method take the first member whose parameter types accept the runtime
 * types of the arguments. If needed, they make it accessible, call it, and wrap what comes back. A
 * void method returns the same wrapper. get unwraps. Lookup or call errors are rethrown as
 * RuntimeException.
 */
package com.fenletix.core.util.env.common;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Chained reflection: reflect(className) holds a class, newInstance(...) an object of it, and
 * method(name, ...) calls a method (a static one while a class is held) and holds its result, or
 * keeps the same target when the method returns nothing. get() gives what is held. A failure
 * throws a RuntimeException.
 */
public class ReflectUtils {

    /**
     * The class searched by newInstance. After a method call it is the method's declared return
     * type, or null when the result was null.
     */
    private final Class<?> type;
    /**
     * Null means a class is held, so only static methods can be called.
     */
    private final Object object;

    protected ReflectUtils(Class<?> type, Object object) {
        this.type = type;
        this.object = object;
    }

    public static ReflectUtils reflect(String className) {
        return new ReflectUtils(forName(className), null);
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked one so reflect can be used
     * inline.
     */
    protected static Class<?> forName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Wraps a value; a subclass returns its own type here so that chains keep it.
     */
    protected ReflectUtils wrap(Class<?> type, Object object) {
        return new ReflectUtils(type, object);
    }

    /**
     * Takes the first match in getDeclaredConstructors order, which the JVM does not specify, so
     * two overloads that both accept the arguments may be chosen either way.
     */
    public ReflectUtils newInstance(Object... args) {
        Class<?>[] argTypes = typesOf(args);
        for (Constructor<?> constructor : type.getDeclaredConstructors()) {
            if (matches(constructor.getParameterTypes(), argTypes)) {
                try {
                    return wrap(type, accessible(constructor).newInstance(args));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        throw new RuntimeException("no constructor of " + type.getName() + " takes these arguments");
    }

    /**
     * An instance method is accepted only when an object is held. A static one is always accepted.
     */
    public ReflectUtils method(String name, Object... args) {
        Class<?>[] argTypes = typesOf(args);
        for (Method method : candidates()) {
            if (method.getName().equals(name) && matches(method.getParameterTypes(), argTypes)
                    && (object != null || Modifier.isStatic(method.getModifiers()))) {
                try {
                    Object result = accessible(method).invoke(object, args);
                    // For example, a method declared to return String that returns "x" gives a
                    // wrapper of (String.class, "x"). A null result gives (null, null), whose
                    // get() returns null.
                    return method.getReturnType() == void.class ? this : wrap(result == null ? null : method.getReturnType(), result);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        throw new RuntimeException("no method " + name + " of " + type.getName() + " takes these arguments");
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        // T is inferred at the call site, so a wrong type fails there with ClassCastException.
        return (T) (object != null ? object : type);
    }

    @Override
    public String toString() {
        return String.valueOf(get());
    }

    /**
     * Public methods, inherited ones included, come first, then every declared method up the
     * superclass chain. A public match is therefore found before a private one of the same
     * signature. Duplicates are harmless.
     */
    private List<Method> candidates() {
        Class<?> owner = object != null ? object.getClass() : type;
        List<Method> methods = new ArrayList<>();
        for (Method method : owner.getMethods()) {
            methods.add(method);
        }
        for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                methods.add(method);
            }
        }
        return methods;
    }

    /**
     * setAccessible is called only when the member or its declaring class is not public.
     */
    private static <T extends AccessibleObject & Member> T accessible(T member) {
        if (!Modifier.isPublic(member.getModifiers()) || !Modifier.isPublic(member.getDeclaringClass().getModifiers())) {
            member.setAccessible(true);
        }
        return member;
    }

    /**
     * A null argument has no runtime type and is recorded as null.
     */
    private static Class<?>[] typesOf(Object[] args) {
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = args[i] == null ? null : args[i].getClass();
        }
        return types;
    }

    private static boolean matches(Class<?>[] declared, Class<?>[] actual) {
        if (declared.length != actual.length) {
            return false;
        }
        for (int i = 0; i < declared.length; i++) {
            // A null argument matches any reference parameter but no primitive one. Primitive
            // parameters are compared through their boxed type with no widening. An int parameter
            // accepts Integer 5, but a long parameter rejects it because Long is not assignable
            // from Integer.
            if (actual[i] == null ? declared[i].isPrimitive() : !boxed(declared[i]).isAssignableFrom(actual[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> boxed(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        // Char is the only primitive left once the seven above and the non-primitive case are
        // handled.
        return Character.class;
    }
}
