/*
 * Holds two static AtomicLong values. Each starts at zero, and any code in the process can update
 * them atomically.
 */
package com.oplus.ums.card.common;

import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.NotNull;

public final class CounterHolder {
    
    @NotNull
    public static final AtomicLong counter = new AtomicLong(0);
    
    @NotNull
    public static final AtomicLong sequence = new AtomicLong(0);
}
