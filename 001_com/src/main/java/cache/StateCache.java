/*
 * Lazily created process-wide singleton holding three raw LinkedHashMaps that keep insertion
 * order; SYNCHRONIZED lazy mode runs the constructor once even when first read from several
 * threads.
 */
package cache;

import java.util.LinkedHashMap;

import kotlin.LazyThreadSafetyMode;

import kotlin.Lazy;

import org.jetbrains.annotations.NotNull;

public final class StateCache {
    @NotNull
    public static final Lazy<StateCache> instance = kotlin.LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, StateCache::new);
    @NotNull
    public final LinkedHashMap cardsByKey;
    @NotNull
    public final LinkedHashMap listeners;
    @NotNull
    public final LinkedHashMap observers;

    public StateCache() {
        this.cardsByKey = new LinkedHashMap();
        this.listeners = new LinkedHashMap();
        this.observers = new LinkedHashMap();
    }
}
