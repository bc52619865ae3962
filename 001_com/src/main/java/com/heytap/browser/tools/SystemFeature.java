/*
 * Probes the device's ROM traits and carrier customisations once per process, stores the results
 * in static fields and logs a summary line. initOperator and initOsInfo each guard their probing
 * with a volatile flag checked again under the class lock, and both call logAppVersion first.
 * initOsInfo takes the OS version from a reflected Oplus build call, or from system properties
 * matched against opsVersions and then parseFixVersion. Carrier flags combine PackageManager
 * system features with test system properties.
 */
package com.heytap.browser.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import com.heytap.browser.tools.util.AppUtils;
import com.heytap.browser.tools.util.SystemPropertiesReflect;

import java.lang.reflect.Method;


public class SystemFeature {
    private static final String TAG = "SystemFeature";

    /**
     * logAppVersion sets this the first time it runs, so later calls skip logging the version.
     */
    public static boolean appVersionLogged = false; // 记录app版本信息的标志

    /**
     * Guards initOperator. It is volatile so the unlocked first check sees the write made inside
     * the lock.
     */
    public static volatile boolean operatorLogged = false;
    public static boolean cuOperator = false; // 是否联通定制
    public static boolean ctOperator = false; // 是否电信定制

    /**
     * Guards initOsInfo in the same way that operatorLogged guards initOperator.
     */
    public static volatile boolean osInfoLogged = false;
    /**
     * Defaults to true, so any read made before initOsInfo runs reports an OP ROM. isOpRomVersion
     * runs initOsInfo first to avoid this.
     */
    public static boolean opRom = true; // 是否OP ROM版本
    public static boolean hardwareMatch = false; // 硬件是否匹配
    public static boolean qualcomm = false; // 是否高通
    public static int coosVersion = 0; // 系统版本号
    public static String osVersionText; // 原始的系统版本文本
    public static String osVersionName; //系统版本名称
    /**
     * The entry at index i is the version prefix for OS code i + 1. getOpsVersion scans indices 13
     * down to 0, so text starting "10.5" matches index 13 and yields 14, and "9.5" yields 12. Null
     * entries are skipped.
     */
    public static final String[] opsVersions = new String[]{
            null, null, null, null,
            null, null, null, null,
            null, null, "9.0", "9.5",
            "10.0", "10.5", null,

    };
    public static boolean securityCollect = false;
    /**
     * Set by initOsInfo: 1 when the product_light_h feature exists, 2 for product_light, and 0
     * otherwise.
     */
    public static int lightOs;

    /**
     * Calls the static getOplusOSVERSION on com.oplus.os.OplusBuild by reflection. It returns 0
     * when the class or method is missing, the call throws, or the result is not an Integer.
     * Nothing is cached, so every caller repeats the lookup.
     */
    public static int getCoosVersion() {
        int iCoosVersion = 0;
        try {
            @SuppressLint("PrivateApi")
            Method method = Class.forName("com.oplus.os.OplusBuild")
                    .getMethod("getOplusOSVERSION");
            Object result = method.invoke(null);
            if (result instanceof Integer) {
                iCoosVersion = (int) result;
            }
        } catch (Throwable e) {
             Log.w(TAG, "getCoOSVersion: " + e);
        }
        return iCoosVersion;
    }

    public static int parseFixVersion(String verName) {
        int iCoosVersion = getCoosVersion();
        // Without a positive reflected version, the prefix table is not consulted at all.
        if (iCoosVersion <= 0) {
            return 0;
        }
        // The first four checks are separate ifs, so a later match overwrites an earlier one. From
        // here on an else-if chain takes the first match. If nothing in the chain matches, ver
        // keeps whatever the separate ifs set, or 0.
        int ver = 0;
        if (verName.startsWith("")) {
            ver = 30;
        }
        if (verName.startsWith("")) {
            ver = 29;
        }
        if (verName.startsWith("")) {
            ver = 28;
        }
        if (verName.startsWith("")) {
            ver = 27;
        }
        if (verName.startsWith("")) {
            ver = 26;
        } else if (verName.startsWith("")) {
            ver = 25;
        } else if (verName.startsWith("")) {
            ver = 24;
        } else if (verName.startsWith("") || verName.startsWith("")) {
            ver = 23;
        } else if (verName.startsWith("")) {
            ver = 22;
        } else if (verName.startsWith("")) {
            ver = 21;
        } else if (verName.startsWith("")) {
            ver = 20;
        } else if (verName.startsWith("") || verName.startsWith("")) {
            ver = 19;
        } else if (verName.startsWith("")) {
            ver = 18;
        } else if (verName.startsWith("")) {
            ver = 17;
        } else if (verName.startsWith("")) {
            ver = 16;
        } else if (verName.startsWith("")) {
            ver = 15;
        } else if (verName.startsWith("")) {
            ver = 12;
        } else if (verName.startsWith("")) {
            ver = 11;
        } else if (verName.startsWith("")) {
            ver = 10;
        } else if (verName.startsWith("")) {
            ver = 9;
        } else if (verName.startsWith("")) {
            ver = 8;
        } else if (verName.startsWith("")) {
            ver = 7;
        } else if (verName.startsWith("")) {
            ver = 6;
        } else if (verName.startsWith("")) {
            ver = 5;
        } else if (verName.startsWith("")) {
            ver = 4;
        } else if (verName.startsWith("")) {
            ver = 3;
        } else if (verName.startsWith("")) {
            ver = 2;
        } else if (verName.startsWith("")) {
            ver = 1;
        }

        return ver;
    }

    /**
     * Prefers the reflected OS version when it is positive. Otherwise it returns i + 1 for the
     * highest index whose entry fullVersion starts with, either bare or after primaryVersionPrefix
     * or secondaryVersionPrefix. It returns 0 for null or empty text or when nothing matches.
     */
    public static int getOpsVersion(String fullVersion) {
        int iCoosVersion = getCoosVersion();
        if (iCoosVersion > 0) {
            return iCoosVersion;
        }
        for (int i = 13; i >= 0; i--) {
             Log.i(TAG, String.format("OPS_VERSIONS[ %s ]: %s", i, opsVersions[i]));
            // isEmpty covers both a null input and the null table slots, so startsWith never
            // receives null and no prefix gets concatenated with a null entry.
            if (!TextUtils.isEmpty(fullVersion) && !TextUtils.isEmpty(opsVersions[i])) {
                if (fullVersion.startsWith(opsVersions[i])
                        || fullVersion.startsWith(StringConstants.primaryVersionPrefix + opsVersions[i])
                        || fullVersion.startsWith(StringConstants.secondaryVersionPrefix + opsVersions[i])) {
                    return (i + 1);
                }
            }
        }
        return 0;
    }

    /**
     * Calls OplusFeatureConfigManager.getInstance().hasFeature(feature) through reflection. Any
     * failure, including a missing class or a null Boolean failing to unbox, is logged and yields
     * false.
     */
    @SuppressLint("PrivateApi")
    public static boolean hasFeatureOnR(String feature) {
        try {
            Class<?> featureManager = Class.forName("com.oplus.content.OplusFeatureConfigManager");
            Method getInstance = featureManager.getDeclaredMethod("getInstance", new Class<?>[0]);
            Object managerInstance = getInstance.invoke(null, new Object[0]);
            Method hasFeature = featureManager.getDeclaredMethod("hasFeature", String.class);
            return (Boolean) hasFeature.invoke(managerInstance, feature);
        } catch (Throwable e) {
            Log.w(TAG, "hasFeatureOnR: " + e);
            return false;
        }
    }

    /**
     * Appends the CMCC flags as comma-separated name:value pairs ending in a newline. Unlike the
     * CU and CT helpers, it writes no static state, so these results only reach the log.
     */
    public static void appendCmccFeatures(PackageManager packageManager, StringBuilder builder) {
        boolean featureBrowser = packageManager.hasSystemFeature(StringConstants.cmccOptrFeature);
        builder.append(StringConstants.cmccOptrFeature).append(":").append(featureBrowser);
        boolean isCmccFeatGroup = packageManager.hasSystemFeature(StringConstants.cmccFeature);
        builder.append(", browser.cmcc:").append(isCmccFeatGroup);
        // equalsIgnoreCase returns false for a missing (null) property, so only a value of "true"
        // in any case counts.
        boolean cmccTest = "true".equalsIgnoreCase(SystemPropertiesReflect
                .get("browser.test.operator.cmcc"));
        builder.append(", browser.test.cmcc:").append(cmccTest);
        boolean isCmccBookmark = packageManager.hasSystemFeature(StringConstants.cmccBookmarkFeature);
        builder.append(", browser.cmcc.bookmark:").append(isCmccBookmark);
        boolean cmccBookmarkTest = "true".equalsIgnoreCase(SystemPropertiesReflect
                .get("browser.test.operator.cmcc.bookmark"));
        builder.append(", browser.test.cmcc.bookmark:").append(cmccBookmarkTest);
        boolean isCmccHome = packageManager.hasSystemFeature(StringConstants.cmccHomeFeature);
        builder.append(", browser.cmcc.home:").append(isCmccHome);
        boolean cmccHomeTest = "true".equalsIgnoreCase(SystemPropertiesReflect
                .get("browser.test.operator.cmcc.home"));
        builder.append(", browser.test.cmcc.home:").append(cmccHomeTest).append("\n");
    }

    public static void appendCtFeatures(PackageManager packageManager, StringBuilder builder) {
        boolean isCtOptr = packageManager.hasSystemFeature(StringConstants.ctOptrFeature);
        // Plain assignment resets any earlier value. The next two sources are ORed in, so any one
        // true source makes ctOperator true.
        ctOperator = isCtOptr;
        builder.append("ct.optr:").append(isCtOptr);

        boolean isCtFeat = packageManager.hasSystemFeature(StringConstants.ctFeature);
        ctOperator |= isCtFeat;
        builder.append(", browser.ct:").append(isCtFeat);

        boolean ctTest = "true".equalsIgnoreCase(SystemPropertiesReflect
                .get("browser.test.operator.ct"));
        ctOperator |= ctTest;
        builder.append(", browser.test.ct:").append(ctTest).append("\n");
    }

    public static void appendCuFeatures(PackageManager packageManager, StringBuilder builder) {
        boolean isCuOptr = packageManager.hasSystemFeature(StringConstants.cuOptrFeature);
        // Same pattern as the CT helper: it is reset from the optr feature, then the browser
        // feature and test property are ORed in.
        cuOperator = isCuOptr;
        builder.append("cu.optr:").append(isCuOptr);

        boolean isCuFeat = packageManager.hasSystemFeature(StringConstants.cuFeature);
        cuOperator |= isCuFeat;
        builder.append(", browser.cu:").append(isCuFeat);

        boolean cuTest = "true".equalsIgnoreCase(SystemPropertiesReflect
                .get("browser.test.operator.cu"));
        cuOperator |= cuTest;
        builder.append(", browser.test.cu:").append(cuTest).append("\n");
    }

    /**
     * Runs its body at most once per process. Concurrent callers block on the class lock, which
     * initOsInfo also uses, and then return at the recheck.
     */
    public static void initOperator(Context context) {
        if (operatorLogged) {
            return;
        }
        synchronized (SystemFeature.class) {
            if (operatorLogged) {
                return;
            }
            logAppVersion(context);

            PackageManager packageManager = context.getPackageManager();
            StringBuilder builder = new StringBuilder();
            builder.append("operator").append(":").append("{");

            appendCmccFeatures(packageManager, builder);
            appendCuFeatures(packageManager, builder);
            appendCtFeatures(packageManager, builder);

            builder.append("}");
            // The flag is set after cuOperator and ctOperator are written, so a thread that reads
            // it as true through the volatile sees both filled in.
            operatorLogged = true;
            Log.i(TAG, builder.toString());
        }
    }

    @Keep
    public static boolean isOpRomVersion(Context context) {
        initOsInfo(context);
        return opRom;
    }

    public static void initOsInfo(Context context) {
        if (osInfoLogged) {
            return;
        }
        synchronized (SystemFeature.class) {
            if (osInfoLogged) {
                return;
            }
            logAppVersion(context);
            PackageManager packageManager = context.getPackageManager();
            StringBuilder builder = new StringBuilder("");
            final String manufacturer = Build.MANUFACTURER;
            // Calling equals on the constant means a null manufacturer gives false rather than
            // throwing.
            opRom = StringConstants.manufacturerKey.equals(manufacturer)
                    || packageManager.hasSystemFeature(StringConstants.genericFeature);
             builder.append(String.format("", StringConstants.osVersionFormat));
            builder.append(opRom);

            final String hardware = Build.HARDWARE;
            hardwareMatch = hardware.matches("") || packageManager.hasSystemFeature(StringConstants.hardwareKey);
            builder.append("");
            builder.append(hardwareMatch);

            // String.matches needs the whole hardware string to match, so a name that merely
            // contains qcom does not count. The system feature can still set the flag.
            qualcomm = hardware.matches("qcom") || packageManager.hasSystemFeature(StringConstants.qualcommFeature);
            builder.append(", Qualcomm:");
            builder.append(qualcomm);

            // With no reflected version, the code reads a property that defaults to "unknown".
            // Otherwise it reads the oplusrom property and falls back to osVersionProperty when
            // that is empty.
            if (getCoosVersion() <= 0) {
                osVersionText = SystemPropertiesReflect.get("", "unknown");
            } else {
                osVersionText = SystemPropertiesReflect.get("ro.build.version.oplusrom");
                if (TextUtils.isEmpty(osVersionText)) {
                    osVersionText = SystemPropertiesReflect.get(StringConstants.osVersionProperty);
                }
            }
            osVersionName = SystemPropertiesReflect.get("ro.build.ota.versionname");
             builder.append(String.format("", StringConstants.logTag));
            builder.append(osVersionText);
            coosVersion = getOpsVersion(osVersionText);
             builder.append(String.format("", StringConstants.logTag));
            builder.append(coosVersion);
             Log.d(TAG, String.format("coosVersion:%s, coosVersionText:%s, coosVersionName:%s",
                    coosVersion, osVersionText, osVersionName));

            // Runs only when no code was found and the text is non-empty. The "unknown" default is
            // non-empty, so that value also reaches parseFixVersion.
            if (coosVersion == 0 && !TextUtils.isEmpty(osVersionText)) {
                coosVersion = parseFixVersion(osVersionText.toUpperCase());
                builder.append(String.format(", %s.fixVerCode:", StringConstants.logTag));
                builder.append(coosVersion);
            }

            securityCollect = packageManager.hasSystemFeature(StringConstants.securityFeature);
            builder.append(", ").append("security.collect:").append(securityCollect);

            // product_light_h is checked first, so a device that has both features gets 1.
            lightOs = packageManager.hasSystemFeature("oplus.software.support_gp.product_light_h") ? 1
                    : (packageManager.hasSystemFeature("oplus.software.support_gp.product_light") ? 2 : 0);
            builder.append(", sLightOs:").append(lightOs).append("}");

            // Set last so that the volatile write publishes every field assigned above to threads
            // that later skip the lock.
            osInfoLogged = true;
            Log.i(TAG, builder.toString());
        }
    }

    /**
     * Logs the version name, the version code and the full version name from AppUtils together on
     * a single line.
     */
    public static void logAppVersion(Context context) {
        if (!appVersionLogged) {
            appVersionLogged = true;
            Log.i(TAG, String.format("AppVer(name:%s, code:%s, full:%s)",
                       AppUtils.getVersionName(context),
                       AppUtils.getClientVersionCode(context),
                       AppUtils.getFullVersionName(context)));
        }
    }
}
