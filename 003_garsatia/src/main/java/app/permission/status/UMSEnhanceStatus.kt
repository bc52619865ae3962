/*
 * Supplies the secure-setting status checker with the setting key, its uri and the status type of
 * this card service's enhance state.
 */
package app.permission.status

import android.content.Context
import android.net.Uri
import android.provider.Settings
import app.groupcard.permission.StatusType
import status.SecureSettingStatusChecker

/** Whether this card service is enhanced. */
class UMSEnhanceStatus : SecureSettingStatusChecker() {
    override fun getLogTag(): String = "UMSEnhanceStatus"

    /**
     * Settings.Secure.getUriFor on the key, so the uri names that one setting.
     */
    override fun getStatusUri(context: Context): Uri = Settings.Secure.getUriFor(getSettingKey())

    override fun getSettingKey(): String = "key_com_oplus_garsatia_ums"

    override fun getStatusEnum(): StatusType = StatusType.UMS_ENHANCE_STATUS
}
