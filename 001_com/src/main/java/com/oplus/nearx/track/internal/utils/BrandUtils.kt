package com.oplus.nearx.track.internal.utils

import com.oplus.nearx.track.internal.common.BrandLabels
import com.oplus.ums.card.common.SystemPropertiesProxy

/**
 * The device's brand as the track server's code: 1, 2 or 3 for the labels of [BrandLabels], 0 for
 * any other brand.
 */
object BrandUtils {
    @JvmStatic
    val brandCode: Lazy<Int> = lazy {
        val brand = SystemPropertiesProxy.getString("ro.product.brand")
        when {
            brand.equals(BrandLabels.primaryBrand, true) -> 1
            brand.equals(BrandLabels.secondaryBrand, true) -> 2
            brand.equals(BrandLabels.tertiaryBrand, true) -> 3
            else -> 0
        }
    }
}
