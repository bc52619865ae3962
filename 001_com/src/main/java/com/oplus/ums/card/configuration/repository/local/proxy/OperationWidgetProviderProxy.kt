/*
 * Supplies operation widget cards (category 5) by passing both observation and filtering to the
 * injected WidgetCardRepository, which it initializes on construction.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.card.configuration.widget.repository.WidgetCardRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import io.reactivex.Observable

class OperationWidgetProviderProxy : BaseCardFilter(), KoinComponent {

    companion object {
        private const val TAG = "OperationWidgetProviderProxy"
    }

    private val widgetRepository: WidgetCardRepository by inject()

    init {
        // This runs during construction, so the repository is initialized before observeCards or
        // filter can be called on this proxy.
        widgetRepository.init()
    }

    override fun observeCards(): Observable<List<RawCardConfigPO>> {
        return widgetRepository.observeCards()
    }

    override fun init() {
    }

    override fun isValid(po: RawCardConfigPO?): Boolean {
        return po is RawCardConfigPO && po.category == 5
    }

    override val priority: Int
        get() = 3

    override fun filter(data: List<RawCardConfigPO>): List<RawCardConfigPO>? {
        CardLogger.debugLazy(TAG) { "filter ${data.size}" }
        // The repository's result, which may be null as the return type allows, is returned
        // unchanged.
        return widgetRepository.filter(data)
    }
}
