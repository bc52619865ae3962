/*
 * Gates a capability on the Android SDK level and on the vendor SDK version and sub-version.
 */
package com.oplus.ums.card.common.addon;

import android.os.Build;

import com.oplus.os.OplusBuild;
import com.oplus.ums.card.common.VersionUtils2;

import kotlin.jvm.JvmStatic;

public final class AddonUtils {

    @JvmStatic
    public static final boolean isAddonSupported() {
        return isSdkSubVersionAtLeast(4);
    }

    @JvmStatic
    public static final boolean isSdkSubVersionAtLeast(int i) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return false;
        }
        // At vendor SDK 26 the sub-version decides; for example, sub-version 3 checked against 4
        // gives false. A vendor SDK above 26 gives true, and one below gives false.
        if (OplusBuild.VERSION.SDK_VERSION == 26) {
            return OplusBuild.VERSION.SDK_SUB_VERSION >= i;
        }
        return OplusBuild.VERSION.SDK_VERSION > 26;
    }

    // Loads VersionUtils2 so its static initialization runs.
    @JvmStatic
    public static final void touchVersionConstant() {
        int defaultVersion = VersionUtils2.DEFAULT_VERSION;
    }
}
