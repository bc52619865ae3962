/*
 * Supplies the secure-setting status checker with the setting key, its uri and the status type of
 * the scene service's enhance state.
 */
package app.permission.status

import android.content.Context
import android.net.Uri
import android.provider.Settings
import app.groupcard.permission.StatusType
import status.SecureSettingStatusChecker

/** Whether the scene service is enhanced. */
class SceneServiceEnhanceStatus : SecureSettingStatusChecker() {
    override fun getLogTag(): String = "SceneServiceEnhanceStatus"

    /**
     * Settings.Secure.getUriFor on the key, so this uri names exactly that one secure setting.
     */
    override fun getStatusUri(context: Context): Uri = Settings.Secure.getUriFor(getSettingKey())

    override fun getSettingKey(): String = "key_com_coloros_sceneservice"

    override fun getStatusEnum(): StatusType = StatusType.SCENE_SERVICE_ENHANCE_STATUS
}
