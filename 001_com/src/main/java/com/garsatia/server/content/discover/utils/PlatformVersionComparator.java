/*
 * First key of a ServicePkgV3 ordering. It compares the platform version taken from each package's
 * UseSoftware, largest first, and treats a missing UseSoftware or missing version as -1.
 */
package com.garsatia.server.content.discover.utils;

import com.garsatia.server.connect.ploy.http.ServicePkgV3;
import com.garsatia.server.connect.ploy.http.UseSoftware;


import java.util.Comparator;

public final class PlatformVersionComparator<T> implements Comparator {
    @Override
    public final int compare(Object t, Object t2) {
        Long secondVersion;
        // Fallback for both packages. secondVersion copies it before firstVersion may be replaced,
        // so this order of steps matters.
        Long firstVersion = -1L;
        UseSoftware secondSoftware = ((ServicePkgV3) t2).getUseSoftware();
        if (secondSoftware == null || (secondVersion = secondSoftware.getPlatformVersion()) == null) {
            secondVersion = firstVersion;
        }
        UseSoftware firstSoftware = ((ServicePkgV3) t).getUseSoftware();
        if (firstSoftware != null) {
            Long platformVersion = firstSoftware.getPlatformVersion();
            if (platformVersion != null) {
                firstVersion = platformVersion;
            }
        }
        // A package with no UseSoftware (-1) against one with version 3 gives compareValues(3, -1)
        // > 0, so the versioned package sorts first; a package with version 0 still ranks above
        // one with none.
        return kotlin.comparisons.ComparisonsKt.compareValues(secondVersion, firstVersion);
    }
}
