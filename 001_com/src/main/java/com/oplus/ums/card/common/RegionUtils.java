/*
 * Answers two questions: whether the installed app is an export build, and which region code the
 * device reports. getRegion tries its sources in a fixed order and stops at the first non-empty
 * value. It checks the app feature provider first, only on OS version 23 or later, and then falls
 * back to system properties. The region can still come back empty when no source has a value.
 */
package com.oplus.ums.card.common;

import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;

import com.heytap.addon.os.OplusBuild;
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils;
import com.oplus.ums.card.common.log.CardLogger;
import com.oplus.ums.common.env.UmsEnv;

import org.jetbrains.annotations.NotNull;

public final class RegionUtils {
    @NotNull
    public static final RegionUtils instance = new RegionUtils();

    /**
     * Whether this is the export build: the app's own "IS_EXPORT" meta-data, as the group card
     * reads it.
     */
    public static boolean isOverseas() {
        Context context = UmsEnv.getApplicationContext();
        try {
            android.os.Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), android.content.pm.PackageManager.GET_META_DATA).metaData;
            // A missing metadata bundle, an absent key or an unknown package name (caught below)
            // all yield false.
            return metaData != null && metaData.getBoolean("IS_EXPORT", false);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getRegion(Context context) {
        // DEFAULT_VERSION is assigned in a static block, so this read runs VersionUtils2's static
        // initializer on first use.
        int defaultVersion = VersionUtils2.DEFAULT_VERSION;
        String region = "";
        if (OplusBuild.getOplusOSVERSION() >= 23) {
            ContentResolver contentResolver = context.getContentResolver();
            
            String STRING_DEFAULT_VALUE = "";
            
            region = AppFeatureProviderUtils.getString(contentResolver, "com.oplus.assistantscreen.current_region", STRING_DEFAULT_VALUE);
            
        }
        // TextUtils.isEmpty is true for both null and "", so a null provider result also falls
        // through. On version 22, for example, the provider is skipped and region is still ""
        // here.
        if (TextUtils.isEmpty(region)) {
            region = SystemPropertiesProxy.getStringWithKeys("ro.oppo.regionmark", "ro.vendor.oplus.regionmark", "");
        }
        if (TextUtils.isEmpty(region)) {
            region = SystemPropertiesProxy.getStringWithDefault("ro.vendor.oppo.regionmark", "");
        }
        CardLogger.debug("PropertiesRepo", "region is: " + region);
        return region;
    }
}
