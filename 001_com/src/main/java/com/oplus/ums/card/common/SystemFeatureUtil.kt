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

    /** The full fluid-cloud entry (the feature the card views check for their fluid entry). */
    @JvmStatic
    fun hasFullFluidFeature(context: Context): Boolean = hasFeature(context, FeatureType.SYSTEM, FEATURE_FLUID_ENTRY)

    /** The lite fluid-cloud entry of devices without the full one. */
    @JvmStatic
    fun hasLiteFluidFeature(context: Context): Boolean = hasFeature(context, FeatureType.SYSTEM, FEATURE_FLUID_ENTRY_LITE)

    private const val FEATURE_FLUID_ENTRY = "oplus.software.support_fluid_entry"
    private const val FEATURE_FLUID_ENTRY_LITE = "oplus.software.support_fluid_entry_lite"
}
