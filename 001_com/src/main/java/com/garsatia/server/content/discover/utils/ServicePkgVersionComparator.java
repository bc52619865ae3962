/*
 * Last stage of a ServicePkgV3 ordering. It defers to the min-host-version comparator and, on a
 * tie, puts the higher getServicePkgVersion first. The result orders by platform version, then min
 * host version, then package version, each descending.
 */
package com.garsatia.server.content.discover.utils;

import com.garsatia.server.connect.ploy.http.ServicePkgV3;


import java.util.Comparator;

public final class ServicePkgVersionComparator<T> implements Comparator {
    public final Comparator primary;

    public ServicePkgVersionComparator(MinHostVersionComparator minHostVersionComparator) {
        this.primary = minHostVersionComparator;
    }

    @Override
    public final int compare(Object t, Object t2) {
        Comparator comparator = this.primary;
        int compare = comparator.compare(t, t2);
        // Reached only when both earlier keys tie; packages with versions 3 and 7 compare as
        // positive for (3, 7).
        return compare == 0 ? kotlin.comparisons.ComparisonsKt.compareValues(Long.valueOf(((ServicePkgV3) t2).getServicePkgVersion()), Long.valueOf(((ServicePkgV3) t).getServicePkgVersion())) : compare;
    }
}
