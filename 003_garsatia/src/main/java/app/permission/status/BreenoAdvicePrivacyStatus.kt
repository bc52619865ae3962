/*
 * Supplies the provider-based status checker with the uri, setting key and status type of the
 * suggestion service's privacy state.
 */
package app.permission.status

import android.content.Context
import android.net.Uri
import app.groupcard.permission.StatusType
import app.groupcard.broadcast.AdviceHostHelper
import status.ProviderStatusChecker

/** Whether the user agreed to the suggestion service's privacy statement. */
class BreenoAdvicePrivacyStatus : ProviderStatusChecker() {
    override fun getLogTag(): String = "BreenoAdvicePrivacyStatus"

    /**
     * Built per call from AdviceHostHelper's uri for this context; the appended segment is the
     * same string that getSettingKey returns.
     */
    override fun getStatusUri(context: Context): Uri = Uri.withAppendedPath(AdviceHostHelper.getAdviceUri(context), "personal_privacy_status")

    override fun getSettingKey(): String = "personal_privacy_status"

    override fun getStatusEnum(): StatusType = StatusType.BREENO_ADVICE_PRIVACY_STATUS
}
