/*
 * Keeps one shared JsonConverter per converter class in a concurrent map, creating each converter
 * by reflection the first time it is requested.
 */
package com.oplus.ums.common.convertor;

import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

public final class ConverterRegistry {
    @NotNull
    public static final ConcurrentHashMap<Class<? extends JsonConverter<?, ?>>, JsonConverter<?, ?>> converters = new ConcurrentHashMap<>();

    /**
     * The cached converter of the class, made with its no-argument constructor on first use.
     */
    @SuppressWarnings("unchecked")
    @NotNull
    public static <T, R> JsonConverter<T, R> get(@NotNull Class<? extends JsonConverter<T, R>> clazz) {
        // computeIfAbsent makes concurrent first requests for a class store a single instance. A
        // constructor failure becomes IllegalStateException, and nothing is cached for that class,
        // so a later call tries again.
        return (JsonConverter<T, R>) converters.computeIfAbsent(clazz, key -> {
            try {
                return key.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create converter " + key.getName(), e);
            }
        });
    }
}
