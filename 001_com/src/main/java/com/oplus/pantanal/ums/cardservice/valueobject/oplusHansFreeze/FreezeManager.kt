package com.oplus.pantanal.ums.cardservice.valueobject.oplusHansFreeze

import com.oplus.ums.card.common.variable.FeatureOption

/** Whether the system can freeze apps, read once from the device's features. */
class FreezeManager {
    val systemSupportLazy: Lazy<Boolean> = lazy { FeatureOption.isAppFreezeSupported }
}
