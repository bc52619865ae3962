// Stand-in for the vendor's usage-calculation SDK (the device's app-usage statistics service), which can't be had: it hands on to the platform's usage stats (the usage-access app op, UsageStatsManager's activity events).
package com.oplus.usagecalculate;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class UsageCalculatorManager {
    private static final UsageCalculatorManager INSTANCE = new UsageCalculatorManager();

    private Application application;

    private UsageCalculatorManager() {
    }

    /** The SDK's single manager. */
    public static UsageCalculatorManager instance() {
        return INSTANCE;
    }

    /** Keeps the application whose usage access and system services the queries use. */
    public void init(Application application) {
        this.application = application;
    }

    /** Whether the user let the app read usage data: the platform's usage-access app op for this app. */
    public boolean isAuthorized() {
        AppOpsManager appOps = application.getSystemService(AppOpsManager.class);
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                application.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Usage between the two times: date (the day's start, epoch millis) -> hour of the day -> package -> record of
     * its foreground time in that hour, from each activity's resume to its pause (clipped to the two times). The
     * records are hourly whether or not {@code isAppDetail} asks for the detail: the callers read the hours either
     * way. {@code filterSystem} drops system apps.
     */
    public Map<String, Map<String, Map<String, AppUsageRecord>>> queryAppUsageInfo(long startTimeMillis,
            long endTimeMillis, boolean isAppDetail, boolean filterSystem) {
        Map<String, Map<String, Map<String, AppUsageRecord>>> result = new LinkedHashMap<>();
        UsageEvents events = application.getSystemService(UsageStatsManager.class)
                .queryEvents(startTimeMillis, endTimeMillis);
        Map<String, Long> resumedAt = new HashMap<>();
        UsageEvents.Event event = new UsageEvents.Event();
        while (events.getNextEvent(event)) {
            String pkg = event.getPackageName();
            if (event.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED) {
                resumedAt.putIfAbsent(pkg, event.getTimeStamp());
            } else if (event.getEventType() == UsageEvents.Event.ACTIVITY_PAUSED) {
                Long from = resumedAt.remove(pkg);
                add(result, pkg, from == null ? startTimeMillis : from, event.getTimeStamp(), filterSystem);
            }
        }
        for (Map.Entry<String, Long> open : resumedAt.entrySet()) {
            add(result, open.getKey(), open.getValue(), endTimeMillis, filterSystem);
        }
        return result;
    }

    /** Adds a package's foreground span to the records of the hours it covers. */
    private void add(Map<String, Map<String, Map<String, AppUsageRecord>>> result, String pkg, long from, long to,
            boolean filterSystem) {
        if (filterSystem && isSystemApp(pkg)) {
            return;
        }
        Calendar hour = Calendar.getInstance();
        while (from < to) {
            hour.setTimeInMillis(from);
            hour.set(Calendar.MINUTE, 0);
            hour.set(Calendar.SECOND, 0);
            hour.set(Calendar.MILLISECOND, 0);
            int hourOfDay = hour.get(Calendar.HOUR_OF_DAY);
            hour.add(Calendar.HOUR_OF_DAY, 1);
            long until = Math.min(to, hour.getTimeInMillis());
            hour.setTimeInMillis(from);
            hour.set(Calendar.HOUR_OF_DAY, 0);
            hour.set(Calendar.MINUTE, 0);
            hour.set(Calendar.SECOND, 0);
            hour.set(Calendar.MILLISECOND, 0);
            Map<String, AppUsageRecord> records = result
                    .computeIfAbsent(String.valueOf(hour.getTimeInMillis()), d -> new LinkedHashMap<>())
                    .computeIfAbsent(String.valueOf(hourOfDay), h -> new LinkedHashMap<>());
            AppUsageRecord old = records.get(pkg);
            records.put(pkg, new AppUsageRecord(hourOfDay, (old == null ? 0 : old.durationMillis) + until - from));
            from = until;
        }
    }

    private boolean isSystemApp(String pkg) {
        try {
            return (application.getPackageManager().getApplicationInfo(pkg, 0).flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
