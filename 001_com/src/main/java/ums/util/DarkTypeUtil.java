/*
 * Reads the dark-mode style from system settings and maps a style number to one of three item
 * background colors.
 */
package ums.util;

import android.provider.Settings;

import com.oplus.pantanal.ums.R;
import com.oplus.ums.common.env.UmsEnv;
import com.oplus.ums.common.logger.LogUtils2;

import kotlin.jvm.JvmStatic;

public final class DarkTypeUtil {

    @JvmStatic
    public static final int getItemBackgroundColor(int darkType) {
        // 0 picks super_item_background_0, 1 picks _1, and any other value, such as 2 or -1, falls
        // to _2.
        if (darkType != 0) {
            if (darkType != 1) {
                UmsEnv.INSTANCE.getClass();
                return UmsEnv.INSTANCE.getApplicationContext().getColor(R.color.super_item_background_2);
            } else {
                UmsEnv.INSTANCE.getClass();
                return UmsEnv.INSTANCE.getApplicationContext().getColor(R.color.super_item_background_1);
            }
        } else {
            UmsEnv.INSTANCE.getClass();
            return UmsEnv.INSTANCE.getApplicationContext().getColor(R.color.super_item_background_0);
        }
    }

    @JvmStatic
    public static final int getCurrentDarkType() {
        int darkType = 0;
        // Any failure reading the setting is logged as a warning and leaves darkType at 0, which
        // is also the default when the setting is absent.
        try {
            UmsEnv.INSTANCE.getClass();
            darkType = Settings.System.getInt(UmsEnv.INSTANCE.getApplicationContext().getContentResolver(), "DarkMode_style_key", 0);
        } catch (Throwable th) {
            LogUtils2.w("DarkTypeUtil", "getCurrentDarkType is failed");
        }
        LogUtils2.d("DarkTypeUtil", "getCurrentDarkType darkType = " + darkType);
        return darkType;
    }
}
