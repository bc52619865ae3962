package com.oplus.ums.groupcard.defaultservice.utils

import com.oplus.ums.card.common.SystemFeatureUtil
import com.oplus.ums.common.env.UmsEnv

/** Whether the device is a tablet (its smallest width is 600 dp or more) or a foldable, read again on each update. */
object DeviceTypeUtils {
    var isTablet = false
        private set
    var isFold = false
        private set

    fun update() {
        isTablet = UmsEnv.applicationContext.resources.configuration.smallestScreenWidthDp >= 600
        isFold = runCatching { SystemFeatureUtil.hasFeature("oplus.hardware.type.fold") }.getOrDefault(false)
    }
}
