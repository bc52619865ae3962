package com.garsatia.server.repository.db.service_govern_db.dao;

import app.seedling.DiscoveryIntent;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Suspend-style DAO: each method takes a Continuation and returns either the result or a
 * suspension marker, so callers must go through coroutines.
 */
public interface DecisionResultSuspendDao {
    @Nullable
    Object deleteByServiceIds(@NotNull List<String> serviceIds, @NotNull Continuation<? super Integer> continuation);

    @Nullable
    Object deleteIntents(@NotNull ArrayList intents, @NotNull Continuation continuation);

    @Nullable
    Object getAllIntents(@NotNull Continuation<? super List<DiscoveryIntent>> continuation);

    @Nullable
    Object countIntents(@NotNull Continuation<? super Integer> continuation);

    @Nullable
    Object replaceIntents(@NotNull ArrayList intents, @NotNull Continuation continuation);

    @Nullable
    Object insertIntents(@NotNull List<DiscoveryIntent> intents, @NotNull Continuation<? super long[]> continuation);
}
