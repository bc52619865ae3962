/*
 * Finds a subdomain's switch status in the sub_domain_info table of the advice-settings provider,
 * whose authority comes from AdviceUtils. It returns -1 if there is no provider client or cursor,
 * or if no row matches.
 */
package com.oplus.ums.groupcard.defaultservice.activity

import android.content.Context
import android.net.Uri
import com.oplus.ums.common.logger.LogUtils2.LogFacade
import com.oplus.ums.common.switches.AdviceUtils
import kotlinx.coroutines.CoroutineScope

internal class EditDefaultCardViewModelQuerySubdomainSwitchStatusClosure3(
    private val context: Context,
    private val subdomain: String
) : suspend (CoroutineScope) -> Int {

    override suspend fun invoke(scope: CoroutineScope): Int {
        val authority = AdviceUtils.getAdviceSettingsAuthority(context)
        val subdomainUri = Uri.parse("content://$authority/sub_domain_info")
        var status = -1
        context.contentResolver.acquireUnstableContentProviderClient(subdomainUri)?.use { client ->
            client.query(subdomainUri, null, null, null, null)?.use { cursor ->
                while (cursor.moveToNext()) {
                    val keyIndex = cursor.getColumnIndex("sub_domain_key")
                    val subDomainKey = (if (cursor.isNull(keyIndex)) null else cursor.getString(keyIndex))
                        ?: continue
                    val statusIndex = cursor.getColumnIndex("switch_status")
                    val switchStatus = if (cursor.isNull(statusIndex)) null else cursor.getInt(statusIndex)
                    LogFacade.debug(
                        "EditDefaultCardViewModel",
                        "querySubdomainSwitchStatus, sub_domain_key:$subDomainKey status:$switchStatus subdomainUri:$subdomainUri"
                    )
                    // The match is by prefix and the first matching row wins. For example,
                    // subdomain news matches a key news_feed. A null switch_status in that row
                    // yields -1.
                    if (subDomainKey.startsWith(subdomain)) {
                        status = switchStatus ?: -1
                        break
                    }
                }
            }
        }
        return status
    }
}
