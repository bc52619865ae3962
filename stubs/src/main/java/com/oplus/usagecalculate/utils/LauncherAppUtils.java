// Stand-in for the vendor's usage-calculation SDK (see UsageCalculatorManager): the packages that the launcher shows.
package com.oplus.usagecalculate.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public final class LauncherAppUtils {
    private LauncherAppUtils() {
    }

    /** Package names of the apps with a launcher entry, each once. */
    public static List<String> getLauncherAppNameList(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<String> packages = new ArrayList<>();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            String pkg = info.activityInfo.packageName;
            if (!packages.contains(pkg)) {
                packages.add(pkg);
            }
        }
        return packages;
    }
}
