/*
 * Supplies the provider-based status checker with the content uri, setting key and status type of
 * the assistant screen's guide state; the uri's last path segment is the same string as the key.
 */
package app.permission.status

import android.content.Context
import android.net.Uri
import app.groupcard.permission.StatusType
import status.ProviderStatusChecker

/** Whether the assistant screen's guide was completed. */
class AssistantGuiderConfigStatus : ProviderStatusChecker() {
    override fun getLogTag(): String = "AssistantGuiderConfigStatus"

    override fun getStatusUri(context: Context): Uri = Uri.withAppendedPath(Uri.parse("content://com.coloros.assistantscreen.config"), "guider_config")

    override fun getSettingKey(): String = "guider_config"

    override fun getStatusEnum(): StatusType = StatusType.ASSISTANT_GUIDER_CONFIG_STATUS
}
