// Stand-in for the platform's UtlReflection (not the real one): reads bean properties along dotted paths.
package com.neeve.util;

import java.lang.reflect.Method;

public final class UtlReflection {
    private UtlReflection() {}

    private static Method getter(Class<?> c, String name) {
        final String suffix = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (String prefix : new String[] {"get", "is"}) {
            try {
                return c.getMethod(prefix + suffix);
            }
            catch (NoSuchMethodException e) {
                // try the next prefix
            }
        }
        return null;
    }

    /**
     * The return type of the getter at the end of a dotted path, or null when the path does not
     * exist. Primitive wrapper types are unwrapped to their primitives.
     */
    public static Class<?> getUnwrappedReturnType(Class<?> c, String path) {
        for (String name : path.split("\\.")) {
            final Method m = c == null ? null : getter(c, name);
            c = m == null ? null : m.getReturnType();
        }
        if (c == null || !(Number.class.isAssignableFrom(c) || c == Boolean.class || c == Character.class)) return c;
        try {
            return (Class<?>)c.getField("TYPE").get(null);
        }
        catch (ReflectiveOperationException e) {
            return c;
        }
    }

    public static boolean hasPath(Object o, String path) {
        return o != null && getUnwrappedReturnType(o.getClass(), path) != null;
    }

    /**
     * Follows the getters named by path from index start on; null when a step is missing or null.
     */
    public static Object getProperty(Object o, int start, String[] path) {
        try {
            for (int i = start; i < path.length && o != null; i++) {
                final Method m = getter(o.getClass(), path[i]);
                o = m == null ? null : m.invoke(o);
            }
            return o;
        }
        catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
