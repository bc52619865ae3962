/*
 * Strategy whose chain holds only GreetingHandler. execute returns that handler's result, or an
 * empty GreetingEntity when it yields null.
 */
package com.garsatia.teltavel.datamanager.greeting.strategy

import com.garsatia.teltavel.datamanager.greeting.GreetingProcessor
import com.garsatia.teltavel.datamanager.greeting.handler.GreetingHandler

class DefaultGreetingStrategy(override val cardType: String) : BaseIGreetingStrategy(cardType) {

    override fun getHandlers(): List<GreetingProcessor> {
        return listOf(
            GreetingHandler.getInstance()
        )
    }
}
