/*
 * Supplies the secure-setting status checker with the setting key, its uri and the status type of
 * the context-awareness service's enhance state.
 */
package app.permission.status

import android.content.Context
import android.net.Uri
import android.provider.Settings
import app.groupcard.permission.StatusType
import status.SecureSettingStatusChecker

/** Whether the context-awareness service is enhanced. */
class MetisEnhanceStatus : SecureSettingStatusChecker() {
    override fun getLogTag(): String = "MetisEnhanceStatus"

    /**
     * Settings.Secure.getUriFor on the key, so this uri names exactly that one secure setting.
     */
    override fun getStatusUri(context: Context): Uri = Settings.Secure.getUriFor(getSettingKey())

    override fun getSettingKey(): String = "metis_strengthen_service_toggle"

    override fun getStatusEnum(): StatusType = StatusType.METIS_ENHANCE_STATUS
}
