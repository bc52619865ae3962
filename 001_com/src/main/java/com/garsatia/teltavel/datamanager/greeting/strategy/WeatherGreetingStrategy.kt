/*
 * Weather strategy with a fixed two-step chain: WeatherGreetingHandler, then GreetingHandler when
 * weather yields null. It takes no card type argument, so the class fixes its cardType instead of
 * the caller.
 */
package com.garsatia.teltavel.datamanager.greeting.strategy

import app.timeslice.currentTimeSlice
import com.garsatia.teltavel.datamanager.greeting.GreetingProcessor
import com.garsatia.teltavel.datamanager.greeting.handler.GreetingHandler
import com.garsatia.teltavel.datamanager.greeting.handler.WeatherGreetingHandler

/**
 * 天气问候语策略
 */
class WeatherGreetingStrategy() : BaseIGreetingStrategy("") {


    override fun getHandlers(): List<GreetingProcessor> {
        currentTimeSlice().endTimeHour

        return listOf(
            WeatherGreetingHandler.getInstance(),
            GreetingHandler.getInstance(),
        )
    }
    override val cardType = ""
}
