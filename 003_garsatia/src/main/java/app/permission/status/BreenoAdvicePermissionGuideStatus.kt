/*
 * Supplies the provider-based status checker with the uri, setting key and status type of the
 * suggestion service's permission guide state.
 */
package app.permission.status

import android.content.Context
import android.net.Uri
import app.groupcard.permission.StatusType
import app.groupcard.broadcast.AdviceHostHelper
import status.ProviderStatusChecker

/** Whether the user went through the suggestion service's permission guide. */
class BreenoAdvicePermissionGuideStatus : ProviderStatusChecker() {
    override fun getLogTag(): String = "BreenoAdvicePermissionGuideStatus"

    /**
     * The uri is rebuilt on every call from AdviceHostHelper's uri for the given context, with the
     * setting key's string appended as its last segment.
     */
    override fun getStatusUri(context: Context): Uri = Uri.withAppendedPath(AdviceHostHelper.getAdviceUri(context), "seedling_permission_guide_status")

    override fun getSettingKey(): String = "seedling_permission_guide_status"

    override fun getStatusEnum(): StatusType = StatusType.BREENO_ADVICE_PERMISSION_GUIDE_STATUS
}
