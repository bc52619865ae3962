/*
 * Holds three fixed service ids in the order shown.
 */
package com.garsatia.server.decision.result;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class FixedServiceIdList {

    @NotNull
    public final List<String> serviceIds = kotlin.collections.CollectionsKt.listOf(new String[]{"536875052", "536875051", "536875050"});
}
