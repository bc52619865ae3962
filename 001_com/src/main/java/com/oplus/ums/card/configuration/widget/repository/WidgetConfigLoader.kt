/*
 * Callable that fetches the operation widget configs from the repository's configDao when called.
 */
package com.oplus.ums.card.configuration.widget.repository

import java.util.concurrent.Callable

internal class WidgetConfigLoader(
    private val repository: OperationWidgetConfigRepository,
) : Callable<Any> {
    override fun call(): Any = repository.configDao.getOperationWidgetConfigs()
}
