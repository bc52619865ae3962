/*
 * Callback whose behaviour depends on type. Type 0 forwards a package change event to the
 * repository's add, remove or replace handler. Any other type reports a Boolean result through
 * ShowOperationHelper.
 */
package com.oplus.ums.card.configuration.widget.repository

import com.oplus.ums.card.common.observer.PackageChangeEvent
import com.garsatia.teltavel.main.loading.ShowOperationHelper

class PackageEventConsumer(
    private val target: Any,
    private val type: Int,
) : (Any?) -> Unit {
    override fun invoke(arg0: Any?) {
        when (type) {
            0 -> {
                val repository: AppWidgetProviderInfoRepository = target as AppWidgetProviderInfoRepository
                val event: PackageChangeEvent = arg0 as PackageChangeEvent
                val eventType: Int = event.type
                val packageName: String? = event.packageName
                // Event types 1, 2 and 3 select added, removed and replaced; any other value is
                // ignored.
                when (eventType) {
                    1 -> repository.handlePackageAdded(packageName)
                    2 -> repository.handlePackageRemoved(packageName)
                    3 -> repository.handlePackageReplaced(packageName)
                }
            }
            else -> {
                val helper: ShowOperationHelper = target as ShowOperationHelper
                val result: Boolean = arg0 as Boolean
                // true is reported as "1" and false as "0".
                ShowOperationHelper.reportBackgroundResult("1", (if (result) "1" else "0"))
            }
        }
    }
}
