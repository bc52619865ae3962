/*
 * Looks up public methods that take a single String by reflection and caches them in a shared
 * concurrent map keyed by class name and method name. invokeSetter uses this to call a setter
 * named after a tag.
 */
package com.oplus.omes.pcc.ssdk.util;

import com.oplus.omes.pcc.ssdk.config.ConfigUtils;
import com.oplus.omes.pcc.ssdk.exception.DataRecognizedException;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ReflectionCache {
    static {
        new ConcurrentHashMap<>(32, 0.75f);
    }

    public static final ConcurrentHashMap<String, MethodHolder> methodCache = new ConcurrentHashMap<>(32, 0.75f);
    public static final boolean cacheEnabled = true;

    public static Method getCachedMethod(Class<?> clazz, String methodName) throws NoSuchMethodException {
        // Key example: class com.example.Item with method setName gives
        // "com.example.Item_setName".
        String key = clazz.getName() + "_" + methodName;
        if (cacheEnabled && methodCache.containsKey(key)) {
            return methodCache.get(key).method;
        }
        // Only a public method, possibly inherited, that takes exactly one String is found.
        // Otherwise NoSuchMethodException propagates and nothing is cached.
        Method method = clazz.getMethod(methodName, String.class);
        MethodHolder methodHolder = new MethodHolder(method);
        if (cacheEnabled) {
            // If two threads resolve the same key at once, putIfAbsent keeps the first holder
            // stored.
            methodCache.putIfAbsent(key, methodHolder);
        }
        return method;
    }

    public static boolean invokeSetter(Object target, String tagName, String value) {
        try {
            // A missing setter returns false. A setter that throws, or an access failure, is
            // wrapped in DataRecognizedException.
            getCachedMethod(target.getClass(), "set" + ConfigUtils.capitalize(tagName)).invoke(target, value);
            return true;
        } catch (NoSuchMethodException ignored) {
            return false;
        } catch (Exception e) {
            throw new DataRecognizedException("invoke set method error", e);
        }
    }
}
