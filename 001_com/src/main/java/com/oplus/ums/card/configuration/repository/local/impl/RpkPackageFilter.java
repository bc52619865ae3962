/*
 * A Kotlin Function1 that keeps an RpkLocalCardConfig when its package name is in the given list;
 * RpkFilterPredicate adapts it for Java predicate use.
 */
package com.oplus.ums.card.configuration.repository.local.impl;

import java.util.List;

import com.oplus.ums.card.configuration.data.entity.RpkLocalCardConfig;

import kotlin.jvm.functions.Function1;

public final class RpkPackageFilter implements Function1 {

    public final List packageNames;

    public RpkPackageFilter(List packageNames) {
        this.packageNames = packageNames;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument must be an RpkLocalCardConfig, or the cast throws ClassCastException.
        String packageName = ((RpkLocalCardConfig) obj).getPackageName();
        // Membership uses List.contains, so matching is by equals, and a null package name matches
        // only if the list holds null.
        return Boolean.valueOf(this.packageNames.contains(packageName));
    }

}
