package com.oplus.ums.common.utils

import android.provider.Settings
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.switches.CombineVersionHelper

/** Device and app features that decide which start-up work runs. */
object FeatureUtils {

    /**
     * Whether the group card is uninstalled from the launcher (the uninstall state that
     * GroupCardUninstallUtils writes is 1); its points are then not kept.
     */
    @JvmStatic
    fun isGroupCardDisabled(): Boolean = Settings.Secure.getInt(
        UmsEnv.getApplicationContext().contentResolver, "group_card_uninstall_state", 0
    ) == 1

    /**
     * Whether the assistant's user agreement gates the sub-domain notices: it does on all but the
     * combined builds, as it does for the switches.
     */
    @JvmStatic
    fun isAssistantAgreementSupported(): Boolean = !CombineVersionHelper.isCombineVersion()
}
