/*
 * Static player helpers that classify the device type, start playback of a play list from bit
 * flags, and apply an alpha fraction to a color. getDeviceType checks, in this order, the watch
 * feature, TV UI mode, the PC feature, the tablet build characteristics and a vendor fold feature
 * found by reflection. If none match, it falls back to "Mobile", and it caches the first answer
 * for every later call.
 */
package com.oplus.shortcuts.player.api;

import android.app.UiModeManager;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.content.res.Configuration;

import com.oplus.shortcuts.player.data.PlayList;
import com.oplus.shortcuts.player.impl.NormalPlayClient;

import java.lang.reflect.Method;

import com.oplus.shortcuts.common.log.Logger3;

public final class PlayerUtils {
    /**
     * Holds the first computed type; a null or empty value means it has not been computed yet.
     */
    public static String cachedDeviceType;

    public static String getDeviceType(Context context) {
        if (!TextUtils.isEmpty(cachedDeviceType)) {
            return cachedDeviceType;
        }
        if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
            cachedDeviceType = "Watch";
        } else {
            // Any exception here, including one from a null UiModeManager, is logged and the
            // device is treated as not being a TV.
            UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
            boolean isTv = false;
            try {
                isTv = uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
            } catch (Exception e) {
                Logger3.log("UCDeviceTypeFactory", e.toString());
            }
            if (isTv) {
                cachedDeviceType = "tv";
            } else if (context.getPackageManager().hasSystemFeature("android.hardware.type.pc")) {
                cachedDeviceType = "pc";
            } else {
                // Only a non-empty characteristics value that contains "tablet" selects "pad"; if
                // the property is missing, the default empty string is returned.
                String characteristics = com.oplus.wrapper.os.SystemProperties.get("ro.build.characteristics", "");
                if (characteristics != null && !characteristics.isEmpty() && characteristics.contains("tablet")) {
                    cachedDeviceType = "pad";
                } else {
                    boolean isFold = false;
                    try {
                        // The feature manager is looked up by reflection. If the class or a method
                        // is missing, the exception is logged and isFold stays false, which gives
                        // "Mobile".
                        Class<?> cls = Class.forName("com.oplus.content.OplusFeatureConfigManager");
                        Method method = cls.getMethod("getInstance");
                        method.setAccessible(true);
                        // getInstance is static, so the Class passed as the receiver is ignored.
                        Object invoke = method.invoke(cls);
                        Method hasFeatureMethod = cls.getMethod("hasFeature", String.class);
                        hasFeatureMethod.setAccessible(true);
                        isFold = (Boolean) hasFeatureMethod.invoke(cls.cast(invoke), "oplus.hardware.type.fold");
                    } catch (Exception e) {
                        Logger3.log("UCDeviceTypeFactory", e.toString());
                    }
                    if (isFold) {
                        cachedDeviceType = "foldPhone";
                    } else {
                        cachedDeviceType = "Mobile";
                    }
                }
            }
        }
        return cachedDeviceType;
    }

    public static void startPlayback(NormalPlayClient normalPlayClient, PlayList playList, int flags) {
        // Flag bit 2 passes an empty string instead of null as the second argument, and bit 4
        // passes true as the third. For example, flags 6 gives ("", true) and flags 0 gives (null,
        // false).
        normalPlayClient.setupPlaylist(playList, (flags & 2) != 0 ? "" : null, (flags & 4) != 0);
    }

    public static final int withAlpha(float fraction, int color) {
        // Fraction is clamped to 0..1 and scaled to 0..255, e.g. 0.5 gives alpha 127; the RGB of color
        // is kept.
        return Color.argb(Math.min((int) (Math.max(0.0f, Math.min(fraction, 1.0f)) * 255), 255), Color.red(color), Color.green(color), Color.blue(color));
    }
}
