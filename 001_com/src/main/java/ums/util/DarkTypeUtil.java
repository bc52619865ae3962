package ums.util;

import android.provider.Settings;

import androidx.appcompat.widget.p0_2;

import com.oplus.pantanal.ums.R;
import com.oplus.ums.common.env.UmsEnv;
import com.oplus.ums.common.logger.LogUtils2;

import kotlin.Result;
import kotlin.jvm.JvmStatic;

import runtime.Unit;

public final class DarkTypeUtil {

    @JvmStatic
    public static final int getItemBackgroundColor(int darkType) {
        // Dark type 0 and 1 pick their own backgrounds; any other value, negatives included, uses
        // background 2.
        if (darkType != 0) {
            if (darkType != 1) {
                UmsEnv.INSTANCE.getClass();
                return UmsEnv.getApplicationContext().getColor(R.color.super_item_background_2);
            } else {
                UmsEnv.INSTANCE.getClass();
                return UmsEnv.getApplicationContext().getColor(R.color.super_item_background_1);
            }
        } else {
            UmsEnv.INSTANCE.getClass();
            return UmsEnv.getApplicationContext().getColor(R.color.super_item_background_0);
        }
    }

    /**
     * Reads the dark mode style from system settings, defaulting to 0 when the key is absent.
     */
    @JvmStatic
    public static final int getCurrentDarkType() {
        Object failure;
        int darkType = 0;
        try {
            UmsEnv.INSTANCE.getClass();
            darkType = Settings.System.getInt(UmsEnv.getApplicationContext().getContentResolver(), "DarkMode_style_key", 0);
            failure = Unit.INSTANCE;
        } catch (Throwable th) {
            failure = kotlin.b_2.a(th);
        }
        // Logs only when the read failed; the value is logged in either case.
        if (Result.a(failure) != null) {
            LogUtils2.Companion companion = LogUtils2.Companion;
            LogUtils2.w("DarkTypeUtil", "getCurrentDarkType is failed");
        }
        LogUtils2.Companion companion = LogUtils2.Companion;
        p0_2.c("getCurrentDarkType darkType = ", darkType, "DarkTypeUtil");
        return darkType;
    }
}
