/*
 * Wraps a subdomain list as a suspend function of a CoroutineScope; invoking it passes the list to
 * QueryCloudSubdomainUtil.checkSubdomainAvailable and leaves the scope unused.
 */
package com.garsatia.server.content.servicecore.utils

import com.garsatia.server.content.discover.utils.QueryCloudSubdomainUtil
import kotlinx.coroutines.CoroutineScope

internal class BrandIconUtilSaveBrandIconUriFromCloudClosure(
    private val subdomainList: List<String>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        QueryCloudSubdomainUtil.checkSubdomainAvailable(subdomainList)
    }
}
