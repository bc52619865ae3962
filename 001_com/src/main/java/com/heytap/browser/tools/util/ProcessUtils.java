/*
 * Uses ActivityManager's running-process list to find the current process, check whether a named
 * process exists, and kill processes whose names start with a prefix. getProcessInfos gathers name
 * and pid pairs, killProcesses removes the excluded names from them, and killSelf passes the
 * package name as the prefix, which covers names such as "pkg:remote". Lookup failures are
 * swallowed and reported as false, null or an empty list.
 */
package com.heytap.browser.tools.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProcessUtils {
    /**
     * Snapshot of one running process; its fields are fixed at construction.
     */
    public static class ProcessInfo {
        final String processName;
        final int pid;

        public ProcessInfo(String name, int pid) {
            this.processName = name;
            this.pid = pid;
        }
    }

    /**
     * Only the first list entry whose name equals the package name exactly is checked, and the
     * result is true only when its pid is this process. Isolated processes, a missing service, a
     * null list or any exception give false.
     */
    public static boolean isMainProcess(Context context) {
        boolean isMain = false;
        if (isIsolated(context)) {
            return false;
        }
        String packageName = context.getPackageName();
        try {
            int pid = Process.myPid();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) {
                return false;
            }
            List<RunningAppProcessInfo> ps = am.getRunningAppProcesses();
            if (ps == null) {
                return false;
            }
            for (RunningAppProcessInfo pInfo : ps) {
                if (packageName.equals(pInfo.processName)) {
                    if (pid == pInfo.pid) {
                        isMain = true;
                    }
                    return isMain;
                }
            }
            return false;
        } catch (Throwable th) {
            return false;
        }
    }

    public static boolean isIsolated(Context context) {
        try {
            // Calls Process.isIsolated through reflection and converts its result via toString and
            // Boolean.valueOf.
            return Boolean.valueOf(Process.class.getMethod("isIsolated", new Class[0]).invoke(null, new Object[0]).toString()).booleanValue();
        } catch (Throwable th) {
            // Fall back to probing write access to the cache directory
            try {
                // Creating a file in the cache directory is taken to mean the process is not
                // isolated; the temp file is deleted straight away, and a failure to create it
                // returns true.
                File temp = File.createTempFile("test_isolated", ".tmp", context.getCacheDir());
                temp.delete();
                return false;
            } catch (Throwable th2) {
                return true;
            }
        }
    }

    public static String getProcessName(Context context) {
        try {
            // Matches list entries by pid alone; returns null when nothing matches or on any
            // error.
            int pid = Process.myPid();
            List<RunningAppProcessInfo> procList = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
            if (procList != null) {
                for (RunningAppProcessInfo proc : procList) {
                    if (proc.pid == pid) {
                        return proc.processName;
                    }
                }
            }
        } catch (Throwable th) {
        }
        return null;
    }

    public static boolean isProcessRunning(Context context, String shortProcessName) {
        if (TextUtils.isEmpty(shortProcessName)) {
            return false;
        }
        boolean z = false;
        try {
            List<RunningAppProcessInfo> procList = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
            if (procList != null) {
                for (RunningAppProcessInfo proc : procList) {
                    // Compares the whole processName with equals, so the caller must pass the full
                    // name the list reports, for example "pkg:push" rather than ":push".
                    if (shortProcessName.equals(proc.processName)) {
                        z = true;
                        break;
                    }
                }
            }
        } catch (Throwable e) {
        }
        return z;
    }

    public static void killSelf(Context context, String... excludes) {
        killProcesses(context, context.getPackageName(), excludes);
    }

    /**
     * Processes are matched by name prefix, so a prefix of "pkg" also matches "pkg.other". Other
     * processes are killed first and this process last, because killing itself ends the loop.
     */
    public static void killProcesses(Context context, String processNamePrefix, String... excludes) {
        List<ProcessInfo> ps = getProcessInfos(context, processNamePrefix);
        if (ps != null && !ps.isEmpty()) {
            // Excludes are joined as ",a,b," and checked for ",name,", so a process is spared only
            // when its name equals one of the excludes. For example, excluding "pkg:push" does not
            // spare "pkg".
            String filter = "";
            // With no excludes the filter stays "", so no process is spared.
            if (excludes != null && excludes.length > 0) {
                StringBuilder sb = new StringBuilder(",");
                for (String name : excludes) {
                    sb.append(name).append(",");
                }
                sb.trimToSize();
                filter = sb.toString();
            }
            int selfPid = Process.myPid();
            boolean hasSelf = false;
            for (ProcessInfo p : ps) {
                // Only a name equal to one of the excludes is spared; excluding "pkg:push" does
                // not spare "pkg".
                if (!filter.contains("," + p.processName + ",")) {
                    if (p.pid == selfPid) {
                        hasSelf = true;
                    } else {
                        Process.killProcess(p.pid);
                    }
                }
            }
            if (hasSelf) {
                Process.killProcess(selfPid);
            }
        }
    }

    /**
     * Returns null for an empty prefix and otherwise a list that may be empty; an exception
     * partway through returns the entries gathered so far.
     */
    public static List<ProcessInfo> getProcessInfos(Context context, String processNamePrefix) {
        if (TextUtils.isEmpty(processNamePrefix)) {
            return null;
        }
        List<ProcessInfo> result = new ArrayList<>();
        try {
            List<RunningAppProcessInfo> procList = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
            if (procList != null) {
                for (RunningAppProcessInfo proc : procList) {
                    if (proc.processName != null && proc.processName.startsWith(processNamePrefix)) {
                        result.add(new ProcessInfo(proc.processName, proc.pid));
                    }
                }
            }
        } catch (Throwable th) {
        }
        return result;
    }
}
