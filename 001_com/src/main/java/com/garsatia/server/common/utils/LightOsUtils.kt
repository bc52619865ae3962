package com.garsatia.server.common.utils

import android.content.Context

/** Whether the device runs the light OS edition (the features that SystemFeature.lightOs reads). */
object LightOsUtils {
    @JvmStatic
    fun isLightOs(context: Context): Boolean = context.packageManager.let {
        it.hasSystemFeature("oplus.software.support_gp.product_light_h") ||
            it.hasSystemFeature("oplus.software.support_gp.product_light")
    }
}
