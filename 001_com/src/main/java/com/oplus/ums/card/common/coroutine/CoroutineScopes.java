/*
 * Holds four process-wide coroutine scopes, each created on first access through Kotlin lazy.
 * Kotlin lazy synchronizes by default, so each scope is built once. The policy scope runs on
 * Dispatchers.Default. The IO scope is built by CoroutineSupplier case 0 from the card lazy's
 * value, so the first getIoScope call also creates that value if it does not exist yet.
 */
package com.oplus.ums.card.common.coroutine;

import androidx.window.embedding.ScopeTaskSupplier;
import androidx.window.embedding.DispatcherTaskSupplier;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import org.jetbrains.annotations.NotNull;

public final class CoroutineScopes {

    @NotNull 
    public static final Lazy policyScopeLazy;

    @NotNull 
    public static final Lazy cardScopeLazy;

    @NotNull 
    public static final Lazy defaultScopeLazy;

    @NotNull 
    public static final Lazy ioScopeLazy;

    static {
        policyScopeLazy = LazyKt.lazy(() -> CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault()));
        cardScopeLazy = LazyKt.lazy(new DispatcherTaskSupplier(2));
        defaultScopeLazy = LazyKt.lazy(new ScopeTaskSupplier(1));
        // The IO scope runs on the card dispatcher, which forces cardScopeLazy to initialize first.
        ioScopeLazy = LazyKt.lazy(new CoroutineSupplier(0));
    }

    @NotNull
    public static CoroutineScope getIoScope() {
        return (CoroutineScope) ioScopeLazy.getValue();
    }

    @NotNull
    public static CoroutineScope getDefaultScope() {
        return (CoroutineScope) defaultScopeLazy.getValue();
    }
}
