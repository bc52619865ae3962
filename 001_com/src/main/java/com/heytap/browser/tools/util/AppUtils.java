/*
 * Answers questions about the running app and other installed packages through PackageManager,
 * ActivityManager and system properties, and opens activities from intent URLs or package names.
 * Most lookups cache their result in static fields after the first call. The version name and
 * version code use double-checked locking on the class. The full version name and the flagged
 * version name share sLock. getGitVersion relies on getVersionNameWithFlag, which fills
 * sGitVersion as a side effect. The beta, monkey, perf and test checks are case-sensitive
 * substring tests on the version name.
 */
package com.heytap.browser.tools.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;


import java.net.URISyntaxException;
import java.util.List;
import java.util.Locale;

/**
 * 应用程序信息：如版本名称
 */
public class AppUtils {

    private static final String META_VERSION_COMMIT = "versionCommit";
    private static final String META_VERSION_DATE = "versionDate";
    private static final String BETA = "beta";
    private static final String ALPHA = "alpha";
    /** 是否是测试版本 */
	private static final String TEST = "test";
	private static final String MONKEY = "monkey";
	private static final String PERF = "perf";
	/**
	 * Tri-state cache: -1 means not computed yet, 1 and 0 hold true and false. setDebug can
	 * overwrite it at any time, so isDebug may disagree with the manifest flag.
	 */
	private static int sDebug = -1;
    /**
     * Same tri-state scheme as sDebug, but it holds only the manifest FLAG_DEBUGGABLE result and
     * nothing else writes it.
     */
    private static int sDebuggable = -1;
    private static final String TAG = "AppUtils";
    private static final Object sLock = new Object();
    /**
     * Volatile so that the unlocked first check in getVersionName sees a value another thread
     * stored inside the lock.
     */
    private static volatile String sVersionName;
    private static String sVersionNameWithFlag;
    private static volatile int sVersionCode;
    private static String mCpuArch;
    private static String sFullVersionName;
    /**
     * Filled only as a side effect of getVersionNameWithFlag. It becomes "none" when the flagged
     * name has no non-empty second underscore segment.
     */
    private static String sGitVersion;

    public AppUtils() {
    }

    /**
     * 应用的版本名称，清单文件中versionName的值
     */
    public static String getVersionName(Context context) {
        // Double-checked locking. A failed or empty lookup leaves the cache empty, so every later
        // call repeats the PackageManager query until it succeeds.
        if (TextUtils.isEmpty(sVersionName)) {
            synchronized (AppUtils.class) {
                if (TextUtils.isEmpty(sVersionName)) {
                    try {
                        PackageManager manager = context.getPackageManager();
                        PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                        if (info != null) {
                            sVersionName = info.versionName;
                        }
                    } catch (Throwable ignore) {
                    }
                }
            }
        }
        // The "1.0.0" fallback is returned but never stored, so callers always get a non-empty
        // string, while the real name can still be picked up on a later call.
        if (TextUtils.isEmpty(sVersionName)) {
            return "1.0.0";
        }
        return sVersionName;
    }

    /**
     * 启动某个url对应的activity，如果有的话; app使用lunchAppByUrl可以直接打开对应应用
     * 返回值是表明能够找到该pkgName
     */
    public static boolean lunchAppByUrl(Context context, String url) {
        return lunchAppByUrl(context, url, true, true);
    }

    /**
     * Parses url as an intent: URI and resolves it before launching. Returns false for an empty
     * url, a parse error, no matching activity, or ActivityNotFoundException at start. Returns
     * true only after startActivity returns normally.
     */
    public static boolean lunchAppByUrl(Context context, String url, boolean isAddCategory, boolean isSetComponentNull) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent;
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException ignored) {
            return false;
        }
        if (intent == null) {
            Log.w(TAG, String.format("intent is null. url: %s", url));
            return false;
        }
        PackageManager pm = context.getPackageManager();
        // Resolution runs on the intent as parsed, before the BROWSABLE category is added and
        // before the selector and component are cleared. A match here therefore does not guarantee
        // that the modified intent still matches, which is why the start failure is caught below.
        ResolveInfo pi = pm.resolveActivity(intent, 0);
        if (pi == null) {
            return false;
        }
        // NEW_TASK is required because context may be an application context rather than an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (isAddCategory) {
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
        }
        // Clearing the selector and component removes any explicit target carried in the URI. The
        // system then picks the activity from action, data and categories alone.
        if (isSetComponentNull) {
            intent.setSelector(null);
            intent.setComponent(null);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            return false;
        }
        return true;
    }

    public static String getVersionName(Context context, int maxLen) {
        String name = getVersionName(context);
        if (name == null || name.length() == 0) {
            name = "1.0.0";
        }
        if (name.length() > maxLen) {
            name = name.substring(0, maxLen);
        }
        return name;
    }

    /**
     * 应用的版本号，清单文件中versionCode的值；不大于0表示异常
     */
    public static int getClientVersionCode(Context context) {
        // A value of zero or below counts as not cached. On NameNotFoundException the error is
        // logged and 0 stays, so the next call tries again and callers see 0 as the failure value.
        if (sVersionCode <= 0) {
            synchronized (AppUtils.class) {
                if (sVersionCode <= 0) {
                    PackageManager packageManager = context.getPackageManager();
                    try {
                        PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
                        if (info != null) {
                            sVersionCode = info.versionCode;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.e(TAG, "getApplicationVersionCode: " + e);
                    }
                }
            }
        }

        return sVersionCode;
    }
    
    /**
     * Caches the primary ABI system property without locking. Concurrent first calls just read the
     * property twice. "uk" is stored when the property is empty.
     */
    public static String getCpuArch() {
        if (mCpuArch == null) {
            mCpuArch = SystemPropertiesReflect.get("ro.product.cpu.abi");
            if (TextUtils.isEmpty(mCpuArch)) {
                mCpuArch = "uk";
            }
        }
        return mCpuArch;
    }
    
    /**
     * Returns the versionCode of any installed package, or -1 when it is not installed.
     */
    public static int getExistAppVersionCode(Context context, String pkgName) {
    	PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(pkgName,
                    PackageManager.GET_META_DATA);
            if (packageInfo == null) {
                return -1;
            }
            return packageInfo.versionCode;
            
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
    
    /**
     * Same lookup as getExistAppVersionCode, returning null instead of -1 when the package is
     * missing.
     */
    public static String getExistAppVersionName(Context context, String pkgName) {
    	PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(pkgName,
                    PackageManager.GET_META_DATA);
            if (packageInfo == null) {
                return null;
            }
            return packageInfo.versionName;
            
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * @return app完整版本号（版本号+commit id+时间，与versionCode的版本号可以不同）
     */
    public static String getFullVersionName(Context context) {
        // The fast path reads the cache without the lock. Inside the lock there is no second null
        // check, so threads that race on the first call each rebuild the same string. Example:
        // versionName "1.2.0" with commit meta "abc" and no date gives "1.2.0_abc_".
        if (sFullVersionName != null) {
            return sFullVersionName;
        }
        synchronized (sLock) {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = null;
            try {
                appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                //! ignore
            }
            String versionName = getVersionName(context);
            if (appInfo != null && appInfo.metaData != null) {
                try {
                    Bundle metaData = appInfo.metaData;
                    Object o;
                    o = metaData.get(META_VERSION_COMMIT);
                    // A missing meta key becomes an empty segment rather than "null", so the
                    // result always has exactly two underscores added.
                    String commit = o != null ? o.toString() : "";

                    o = metaData.get(META_VERSION_DATE);
                    String date = o != null ? o.toString() : "";

                    sFullVersionName = String.format(Locale.US, "%s_%s_%s", versionName, commit, date);
                } catch (Throwable ignored) {
                    // Any failure while reading metadata falls back to the plain version name, as
                    // does a missing ApplicationInfo or metadata bundle below.
                    sFullVersionName = versionName;
                }
            } else {
                sFullVersionName = versionName;
            }
        }
        return sFullVersionName;
    }

    public static String getGitVersion(Context context) {
        if (null != sGitVersion) {
            return sGitVersion;
        }
        // Called only for its side effect of setting sGitVersion. After it runs, sGitVersion is
        // never null.
        getVersionNameWithFlag(context);
        return sGitVersion;
    }

    /**
     * Reads a string meta-data value from pkgTarget, or from this app when pkgTarget is empty. Any
     * failure, including a missing package or an absent metadata bundle, yields null.
     */
    public static String getMeteDataString(Context context, String name, String pkgTarget) {
        try {
            if (TextUtils.isEmpty(pkgTarget)) pkgTarget = context.getPackageName();
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(pkgTarget, PackageManager.GET_META_DATA);
            return appInfo.metaData.getString(name);
        } catch (Throwable ignored) {}
        return null;
    }

    public static String getSignaturesByPkg(Context context, String basePkgName) {
        return SignatureUtils.getSignaturesByPkg(context, basePkgName);
    }

    /**
     * Builds the flagged version text once from the asset about.txt, falling back to the version
     * name, with newlines removed. Each call that reaches the lock then derives sGitVersion from
     * the second underscore segment. Example: "8.1.0_a1b2c3_build" gives "a1b2c3", and plain
     * "8.1.0" gives "none".
     */
    public static String getVersionNameWithFlag(Context context) {
        if (null != sVersionNameWithFlag) {
            return sVersionNameWithFlag;
        }
        synchronized (sLock) {
            if (null == sVersionNameWithFlag) {
                String text = FileUtils.readAssetFileText(context, "about.txt");
                if (TextUtils.isEmpty(text)) {
                    text = getVersionName(context);
                }
                if (null == text) {
                    text = "";
                }
                sVersionNameWithFlag = text;
                // Removes line breaks so that a trailing newline in the asset file does not end up
                // in the version string or the git segment.
                sVersionNameWithFlag = sVersionNameWithFlag.replace("\n", "");
            }
            String gitVersion = null;
            if (!TextUtils.isEmpty(sVersionNameWithFlag)) {
                String[] segs = sVersionNameWithFlag.split("_");
                if (segs.length >= 2) {
                    gitVersion = segs[1];
                    if (gitVersion == null) {
                        gitVersion = "";
                    }
                }
            }
            // Covers both "no second segment" and an empty one, as in "8.1.0__x".
            if (TextUtils.isEmpty(gitVersion)) {
                gitVersion = "none";
            }
            sGitVersion = gitVersion;
        }
        return sVersionNameWithFlag;
    }

    /**
     * Existence check only: getApplicationInfo throws for an unknown package, which maps to false.
     */
    public static boolean isApkInstalled(Context context, String pkg) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAppDebuggable(Context context) {
        if (sDebuggable == -1) {
            ApplicationInfo info = context.getApplicationInfo();
            // The result is cached once. A null ApplicationInfo is cached as not debuggable.
            sDebuggable = info != null && ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) ? 1 : 0;
        }
        return sDebuggable != 0;
    }

	/**
	 * 判断指定的 url 在 android 系统中有没有对应的 app，如果没有安装，将直接返回 false。
	 */
    public static boolean isAppInstalledForUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent;
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException ignored) {
            return false;
        }
        if (intent == null) {
            Log.i(TAG, String.format("intent is null. url: %s", url));
            return false;
        }
        PackageManager pm = context.getPackageManager();
        ResolveInfo pi = pm.resolveActivity(intent, 0);
        return pi != null;
    }

    public static boolean isAppRunning(Context context, String pkgName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (list == null) return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : list) {
            // Matches only a foreground process whose name equals pkgName exactly, so secondary
            // processes named like "pkg:remote" never count.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(pkgName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isBetaOrAlphaVersion(Context context) {
        String name = getVersionName(context);
        // Case-sensitive: a name containing "Beta" does not match.
        return name.contains(BETA) || name.contains(ALPHA) || name.contains(TEST);
    }

    public static boolean isDebug(Context context) {
        if (sDebug == -1) {
            // Only reached while the cache is -1. After setDebug has run, the manifest flag is
            // never consulted.
            sDebug = isAppDebuggable(context) ? 1 : 0;
        }
        return sDebug != 0;
    }

    /**
     * 判断是否是monkey版本
     */
    public static boolean isMonkeyVersion(Context context) {
        String versionName = getVersionName(context);
        return versionName.contains(MONKEY);
    }

    /**
     * 判断是否是perf版本
     */
    public static boolean isPerfVersion(Context context) {
        String versionName = getVersionName(context);
        return versionName.contains(PERF);
    }

    /**
     * True only when this app is a system app that has an update installed over it. A failed
     * lookup gives false.
     */
    public static boolean isSelfUpdated(Context context) {
        ApplicationInfo applicationInfo;
        String packgeName;
        PackageManager pm = context.getPackageManager();
        applicationInfo = null;
        packgeName = context.getPackageName();
        try {
            applicationInfo = pm.getApplicationInfo(packgeName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException ignoredEvent) {
        }
        return null != applicationInfo && isUpdatedSystemApp(applicationInfo);
    }

    /**
     * 判断指定的package 中的某个service是否在运行中
     */
    public static boolean isServiceRunning(Context context, String packageName, String serviceName) {
        if (context == null || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(serviceName)) {
            return false;
        }
        ActivityManager activityService = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // Looks at no more than 500 running services. A SecurityException from the system is
            // treated as "not running".
            final List<ActivityManager.RunningServiceInfo> services = activityService.getRunningServices(500);
            if (services == null) {
                return false;
            }
            for (ActivityManager.RunningServiceInfo serviceInfo : services) {
                if (packageName.equals(serviceInfo.service.getPackageName())
                        && serviceName.equals(serviceInfo.service.getClassName())) {
                    return true;
                }
            }
        } catch (SecurityException e) {
            return false;
        }
        return false;
    }

    public static boolean isTestVersion(Context context) {
        String versionName = getVersionName(context);
        return versionName.contains(TEST);
    }

    /**
     * pkgInfo must not be null, because its flags are read directly.
     */
    public static boolean isUpdatedSystemApp(ApplicationInfo pkgInfo) {
        return (pkgInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
    }

    /**
     * 跳转到app的应用详情界面
     *
     * @param context 应用上下文
     * @param pkgName 应用包名
     */
    public static void jumpToAppDetails(Context context, String pkgName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", pkgName, null));
        // An Activity context can start into its own task. Any other context needs NEW_TASK, or
        // startActivity fails.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // Every failure, including a missing settings screen, is swallowed, so callers get no
            // signal that the screen did not open.
            context.startActivity(intent);
        } catch (Throwable ignored) {
        }
    }
    
    /**
     * 打开某个应用
     */
    public static boolean openApp(Context context, String pkgName) {
        PackageManager packageManager = context.getPackageManager();
        // Null when the package is not installed or has no launcher activity. That case returns
        // false without trying to start anything.
        Intent intent = packageManager.getLaunchIntentForPackage(pkgName);
        if (intent == null) {
            return false;
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
    
    /**
     * Overrides the cached isDebug answer in both directions without touching sDebuggable.
     */
    public static void setDebug(boolean debug) {
        sDebug = debug ? 1 : 0;
    }

}
