/*
 * Wraps a Kotlin Function1 filter as a java.util.function.Predicate so that Java collection and
 * stream calls can use a ConfigPackageFilter.
 */
package com.oplus.ums.card.configuration.repository.local.impl;

import java.util.function.Predicate;

import kotlin.jvm.functions.Function1;

public final class ConfigFilterPredicate implements Predicate {

    public final Function1 filter;

    public ConfigFilterPredicate(ConfigPackageFilter configPackageFilter) {
        this.filter = configPackageFilter;
    }

    @Override
    public final boolean test(Object obj) {
        // The cast to Boolean holds because ConfigPackageFilter always returns Boolean.valueOf.
        return ((Boolean) this.filter.invoke(obj)).booleanValue();
    }
}
