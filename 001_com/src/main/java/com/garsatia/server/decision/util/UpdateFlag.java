/*
 * Exposes a lazily created UpdateFlag that holds an atomic updating flag starting at false; the
 * Lazy builds the instance on the first getValue.
 */
package com.garsatia.server.decision.util;

import com.oplus.ums.card.configuration.data.BackgroundTask;

import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

public final class UpdateFlag {
    @NotNull
    public static final kotlin.Lazy<UpdateFlag> instance = (kotlin.Lazy) kotlin.LazyKt.lazy(new BackgroundTask(7));

    @NotNull
    public volatile AtomicBoolean updating = new AtomicBoolean(false);
}
