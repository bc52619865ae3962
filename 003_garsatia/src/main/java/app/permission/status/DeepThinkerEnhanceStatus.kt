/*
 * Supplies the secure-setting status checker with the setting key, its uri and the status type of
 * the usage-prediction service's enhance state.
 */
package app.permission.status

import android.content.Context
import android.net.Uri
import android.provider.Settings
import app.groupcard.permission.StatusType
import status.SecureSettingStatusChecker

/** Whether the usage-prediction service is enhanced. */
class DeepThinkerEnhanceStatus : SecureSettingStatusChecker() {
    override fun getLogTag(): String = "DeepThinkerEnhanceStatus"

    /**
     * Settings.Secure.getUriFor on the key, so this uri names exactly that one secure setting.
     */
    override fun getStatusUri(context: Context): Uri = Settings.Secure.getUriFor(getSettingKey())

    override fun getSettingKey(): String = "key_com_oplus_deepthinker"

    override fun getStatusEnum(): StatusType = StatusType.DEEPTHINKER_ENHANCE_STATUS
}
