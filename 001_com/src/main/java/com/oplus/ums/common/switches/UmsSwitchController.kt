/*
 * A SwitchController that presents the enhanced switch as a settings tile and reports a fixed
 * settings category in its metadata. It reads and writes the secure setting whose key and on value
 * come from SwitchStatusFull.instance, so both depend on that instance rather than on this class.
 * Unlike EnhancedSwitchImpl.setEnabled, this class calls no enhanced-switch listeners when the
 * value changes.
 */
package com.oplus.ums.common.switches

import com.oplus.settingstilelib.application.SwitchController
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.utils.AppSettingUtils

class UmsSwitchController : SwitchController() {
    override fun getMetaData() = MetaData("com.oplus.settings.category.ia.strengthen_service").also {
        LogUtils2.debug(TAG_UMS_SWITCH_CONTROLLER, "getMetaData")
    }

    override fun getSwitchKey(): String {
        LogUtils2.debug(TAG_UMS_SWITCH_CONTROLLER, "getSwitchKey")
        // The key is looked up on each call, and isChecked and onCheckedChanged use the same
        // property, so the tile reads and writes one setting.
        return SwitchStatusFull.instance.enhancedSwitchKey
    }

    override fun isChecked(): Boolean {
        val switchStatus = SwitchStatusFull.instance
        val contentResolver = UmsEnv.getApplicationContext().contentResolver
        // The switch counts as on only when the stored value equals the enabled value
        val status = AppSettingUtils.getSecureInt(
            contentResolver, switchStatus.enhancedSwitchKey, 0
        ) == switchStatus.statusOn
        // A missing setting reads as 0, which counts as on only if statusOn is also 0.
        LogUtils2.infoAtLevel(
            10, TAG_UMS_SWITCH_CONTROLLER, "is Checked: $status"
        )
        return status
    }

    override fun onCheckedChanged(checked: Boolean): Boolean {
        LogUtils2.infoAtLevel(
            10, TAG_UMS_SWITCH_CONTROLLER, "on checked changed: $checked"
        )
        val switchStatus = SwitchStatusFull.instance
        val contentResolver = UmsEnv.getApplicationContext().contentResolver
        // Checked writes statusOn and unchecked writes 0, and the result of putSecureInt is passed
        // back as the result of the change.
        return AppSettingUtils.putSecureInt(
            contentResolver, switchStatus.enhancedSwitchKey, if (checked) switchStatus.statusOn else 0
        )
    }

    companion object {
        private const val TAG_UMS_SWITCH_CONTROLLER = "UmsSwitchController"
    }
}
