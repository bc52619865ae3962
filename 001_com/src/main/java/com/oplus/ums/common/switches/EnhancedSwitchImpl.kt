/*
 * Implements SwitchStatusHandler by storing the enhanced switch as a secure setting under a fixed
 * key, with 1 for on and 0 for off. setEnabled writes the value first and then calls the listeners
 * held in SwitchStatusFull.instance.enhancedSwitchListeners. A listener that reads isEnabled
 * during its callback therefore sees the new value if the write succeeded.
 */
package com.oplus.ums.common.switches

import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.utils.AppSettingUtils

class EnhancedSwitchImpl : SwitchStatusHandler {
    override fun isEnabled(): Boolean {
        val contentResolver = UmsEnv.getApplicationContext().contentResolver
        val status = AppSettingUtils.getSecureInt(contentResolver, KEY_COM_OPLUS_GARSATIA_UMS, 0)
        // Only the exact value 1 counts as on. A missing setting falls back to 0, and any other
        // stored number reads as off.
        val result = status == 1
        LogUtils2.infoAtLevel(
            10,
            TAG_ENHANCED_SWITCH_IMPL,
            "domestic getEnhanceSwitch, return $result."
        )
        return result
    }

    override fun setEnabled(value: Boolean) {
        LogUtils2.infoAtLevel(
            10,
            TAG_ENHANCED_SWITCH_IMPL,
            "domestic setEnhanceSwitch, value: $value."
        )
        val contentResolver = UmsEnv.getApplicationContext().contentResolver
        val status = if (value) 1 else 0
        AppSettingUtils.putSecureInt(contentResolver, KEY_COM_OPLUS_GARSATIA_UMS, status)
        val switchStatus = SwitchStatusFull.instance
        LogUtils2.d(SwitchStatusFull.TAG, "notifyEnhancedSwitchChanged, status = $value")
        // Listeners are notified even when the value did not change, and whatever putSecureInt
        // returned.
        for (listener in switchStatus.enhancedSwitchListeners) {
            listener.onEnhancedSwitchChanged()
        }
    }

    companion object {
        private const val KEY_COM_OPLUS_GARSATIA_UMS = "key_com_oplus_garsatia_ums"
        private const val TAG_ENHANCED_SWITCH_IMPL = "EnhancedSwitchImpl"
    }
}
