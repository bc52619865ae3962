/*
 * Answers two sale-mode questions: whether the device declares a sale-mode feature, and a
 * sale-mode flag that is computed once and then cached.
 */
package com.oplus.ums.common.switches;

import android.content.Context;

import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.ums.common.logger.LogUtils2;

import com.oplus.ums.common.env.UmsEnv;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.jvm.JvmStatic;

import org.jetbrains.annotations.NotNull;

public final class SaleModeUtil {

    @NotNull
    public static final Lazy<Boolean> saleMode = LazyKt.lazy(new com.oplus.ums.card.common.proxy.ProxyStringSupplier(3));

    @JvmStatic
    public static final boolean hasSaleModeFeature(Context context) {
        boolean hasSystemFeature;
        try {
            // The Oplus feature is checked first; the PackageManager system feature is read only
            // when the Oplus feature is absent.
            if (OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.pms_sellmode")) {
                hasSystemFeature = true;
            } else {
                hasSystemFeature = context.getPackageManager().hasSystemFeature("oppo.specialversion.exp.sellmode");
            }
            return hasSystemFeature;
        } catch (Exception e) {
            LogUtils2.i("SaleModeUtil", "hasOplusFeature e = " + e);
            return false;
        }
    }

    @JvmStatic
    public static final boolean isSaleMode() {
        // The first getValue runs the supplier; later reads return the same cached Boolean.
        LogUtils2.d("SaleModeUtil", "isSaleMode  = " + saleMode.getValue().booleanValue());
        return saleMode.getValue().booleanValue();
    }
}
