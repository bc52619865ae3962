// Stand-in for the vendor's usage-calculation SDK (see UsageCalculatorManager): the apps whose usage is reported.
package com.oplus.usagecalculate.utils;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public final class UsageAppFilter {
    private UsageAppFilter() {
    }

    /** The apps a user opens from the launcher, other than this app. */
    public static Set<String> getAllowedPackages(Context context) {
        Set<String> packages = new HashSet<>(LauncherAppUtils.getLauncherAppNameList(context));
        packages.remove(context.getPackageName());
        return packages;
    }
}
