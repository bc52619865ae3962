package com.garsatia.server.common.utils

import android.content.Context
import com.oplus.ums.card.common.SystemFeatureUtil

/** Whether this device has the fluid cloud, full or lite, that the fluid entries show on. */
object ServiceCheckUtils {
    @JvmStatic
    fun isSupported(context: Context): Boolean =
        SystemFeatureUtil.hasFullFluidFeature(context) || SystemFeatureUtil.hasLiteFluidFeature(context)
}
