package com.oplus.ums.card.common

import android.content.Context
import com.oplus.content.OplusFeatureConfigManager

/**
 * Vendor feature lookups: system features and the app features that apps declare, both answered by
 * the vendor's feature registry.
 */
object SystemFeatureUtil {
    enum class FeatureType {
        SYSTEM,
        APP,
    }

    @JvmStatic
    fun hasFeature(name: String): Boolean = OplusFeatureConfigManager.getInstance().hasFeature(name)

    @JvmStatic
    fun hasFeature(context: Context, type: FeatureType, name: String): Boolean =
        OplusFeatureConfigManager.getInstance(context).hasFeature(name)
}
