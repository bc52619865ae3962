/*
 * Holds a Kotlin Lazy that fetches RusClient's shared instance on first access.
 */
package com.oplus.ums.common.rus;

import kotlin.Lazy;

import org.jetbrains.annotations.NotNull;

public final class RusHolder {

    @NotNull
    public static final Lazy instance = kotlin.LazyKt.lazy(() -> RusClient.Companion.getInstance());
}
