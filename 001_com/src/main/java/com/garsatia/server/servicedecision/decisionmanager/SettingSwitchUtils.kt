package com.garsatia.server.servicedecision.decisionmanager

import com.garsatia.server.common.utils.AppSettingUtils
import context.AppContextHolder

/** The service decision's switches in the secure settings table. */
object SettingSwitchUtils {
    /** Whether intents are decided (on unless the setting turns it off). */
    fun isFeatureOpStrategyOn(): Boolean =
        AppSettingUtils.getSecureInt(AppContextHolder.instance.getContext().contentResolver, "feature_op_strategy", 1) == 1
}
