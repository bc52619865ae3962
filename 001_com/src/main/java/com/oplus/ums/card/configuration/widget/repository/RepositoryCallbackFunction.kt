/*
 * Function whose behaviour depends on kind, with owner holding a different value for each kind.
 */
package com.oplus.ums.card.configuration.widget.repository

import com.oplus.ums.card.common.log.CardLogger
import com.garsatia.server.content.discover.discover.QueryInfo

class RepositoryCallbackFunction(
    private val owner: Any,
    private val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(arg0: Any?): Any? = when (kind) {
        // Error path of the initial widget load: it logs the error and publishes an empty list so
        // the repository's subject still emits.
        0 -> {
            val repository: AppWidgetProviderInfoRepository = owner as AppWidgetProviderInfoRepository
            val throwable: Throwable = arg0 as Throwable
            CardLogger.e("AppWidgetProviderInfoRepository", "initLocalAppWidgetProviderInfoCache error: $throwable")
            repository.installedWidgetsSubject.onNext(emptyList())
        }
        // Returns true when the package name is not in the owner set; for example, the set {a}
        // with "b" gives true.
        1 -> {
            val packageNames: Set<String> = owner as Set<String>
            val packageName: String = arg0 as String
            packageNames.contains(packageName).not()
        }
        else -> {
            val expectedAction: String = owner as String
            val queryInfo: QueryInfo = arg0 as QueryInfo
            expectedAction == queryInfo.action
        }
    }
}
