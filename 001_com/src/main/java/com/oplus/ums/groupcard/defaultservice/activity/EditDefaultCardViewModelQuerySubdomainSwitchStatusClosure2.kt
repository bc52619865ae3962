/*
 * Looks up one subdomain's switch status through a content provider whose path ends in the
 * subdomain. It returns the subdomainSwitch integer from the first row, or -1 if the provider
 * client or the cursor is unavailable or the result is empty.
 */
package com.oplus.ums.groupcard.defaultservice.activity

import android.content.Context
import android.net.Uri
import com.oplus.ums.common.logger.LogUtils2.LogFacade
import kotlinx.coroutines.CoroutineScope

internal class EditDefaultCardViewModelQuerySubdomainSwitchStatusClosure2(
    private val context: Context,
    private val subdomain: String
) : suspend (CoroutineScope) -> Int {

    override suspend fun invoke(scope: CoroutineScope): Int {
        var status = -1
        val subdomainUri =
            Uri.parse("content://com.oplus.garsatia.ums.settings/query_subdomain_switch/$subdomain")
        // use closes the cursor and then the unstable client, even when the query throws; the
        // status is logged only when a cursor was returned.
        context.contentResolver.acquireUnstableContentProviderClient(subdomainUri)?.use { client ->
            client.query(subdomainUri, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    status = cursor.getInt(cursor.getColumnIndex("subdomainSwitch"))
                }

                LogFacade.debug(
                    "EditDefaultCardViewModel", "querySubdomainSwitchStatus, status:$status, subdomainUri:$subdomainUri"
                )
            }
        }
        return status
    }
}
