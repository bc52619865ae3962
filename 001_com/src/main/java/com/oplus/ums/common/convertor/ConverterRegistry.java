package com.oplus.ums.common.convertor;

import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Thread-safe cache of converter instances keyed by their class.
 */
public final class ConverterRegistry {
    @NotNull
    public static final ConcurrentHashMap<Class<? extends JsonConverter<?, ?>>, JsonConverter<?, ?>> converters = new ConcurrentHashMap<>();
}
