/*
 * Second stage of a ServicePkgV3 ordering. It defers to the platform-version comparator and, only
 * when that ties, places the package with the larger getMinHostVersion value first.
 */
package com.garsatia.server.content.discover.utils;

import com.garsatia.server.connect.ploy.http.ServicePkgV3;


import java.util.Comparator;

public final class MinHostVersionComparator<T> implements Comparator {
    public final Comparator primary;

    public MinHostVersionComparator(PlatformVersionComparator platformVersionComparator) {
        this.primary = platformVersionComparator;
    }

    @Override
    public final int compare(Object t, Object t2) {
        Comparator comparator = this.primary;
        int compare = comparator.compare(t, t2);
        // Arguments are swapped to reverse the natural order; this branch runs only on an exact
        // tie from the primary, so it never overrides a platform-version difference.
        return compare == 0 ? kotlin.comparisons.ComparisonsKt.compareValues(((ServicePkgV3) t2).getMinHostVersion(), ((ServicePkgV3) t).getMinHostVersion()) : compare;
    }
}
