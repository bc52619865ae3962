/*
 * Supplies the provider-based status checker with the uri, setting key and status type of the
 * suggestion service's master switch.
 */
package app.permission.status

import android.content.Context
import android.net.Uri
import app.groupcard.permission.StatusType
import app.groupcard.broadcast.AdviceHostHelper
import status.ProviderStatusChecker

/** Whether the suggestion service's master switch is on. */
class BreenoAdviceSwitchStatus : ProviderStatusChecker() {
    override fun getLogTag(): String = "BreenoAdviceSwitchStatus"

    /**
     * AdviceHostHelper's uri for this context, with the setting key's string appended as the last
     * segment.
     */
    override fun getStatusUri(context: Context): Uri = Uri.withAppendedPath(AdviceHostHelper.getAdviceUri(context), "master_switch_status")

    override fun getSettingKey(): String = "master_switch_status"

    override fun getStatusEnum(): StatusType = StatusType.BREENO_ADVICE_SWITCH_STATUS
}
