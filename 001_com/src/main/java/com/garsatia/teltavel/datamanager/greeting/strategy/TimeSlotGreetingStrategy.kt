/*
 * Time-slot greeting strategy that orders its processors by the end hour of the current time
 * slice. On each call, getHandlers reads currentTimeSlice and maps endTimeHour to a fixed list.
 * The base execute then runs that list. Every list finishes with GreetingHandler, so a
 * time-specific source takes priority and the generic greeting is used only when all earlier
 * processors return null.
 */
package com.garsatia.teltavel.datamanager.greeting.strategy

import app.timeslice.currentTimeSlice
import com.garsatia.teltavel.datamanager.greeting.GreetingProcessor
import com.garsatia.teltavel.datamanager.greeting.handler.CalendarGreetingHandler
import com.garsatia.teltavel.datamanager.greeting.handler.DeliveryGreetingHandler
import com.garsatia.teltavel.datamanager.greeting.handler.GreetingHandler
import com.garsatia.teltavel.datamanager.greeting.handler.HealthGreetingHandler
import com.garsatia.teltavel.datamanager.greeting.handler.PhoneUsageGreetingHandler
import com.garsatia.teltavel.datamanager.greeting.handler.ShortcutsGreetingHandler
import com.garsatia.teltavel.datamanager.greeting.handler.TrafficGreetingHandler
import com.garsatia.teltavel.datamanager.greeting.handler.WeatherGreetingHandler

/**
 * 时间槽问候语策略
 *
 * @param cardType 卡片类型
 */
class TimeSlotGreetingStrategy(override val cardType: String) : BaseIGreetingStrategy(cardType) {

    override fun getHandlers(): List<GreetingProcessor> {
        val timeSlice = currentTimeSlice()
        // The match is on exact end hours. An hour not listed, for example 7, uses the else chain.
        return when (timeSlice.endTimeHour) {
            4 -> {
                listOf(
                    GreetingHandler.getInstance()
                )
            }

            // End hours 6 and 9 share this chain: health, then weather, then generic.
            6, 9 -> {
                listOf(
                    HealthGreetingHandler.getInstance(),
                    WeatherGreetingHandler.getInstance(),
                    GreetingHandler.getInstance()
                )
            }

            // End hours 12 and 15 share this chain: calendar, then shortcuts, then generic.
            12, 15 -> {
                listOf(
                    CalendarGreetingHandler.getInstance(),
                    ShortcutsGreetingHandler.getInstance(),
                    GreetingHandler.getInstance(),
                )
            }

            // End hour 18 puts delivery ahead of calendar and weather. Reordering these entries
            // changes which greeting is shown when more than one could apply.
            18 -> {
                listOf(
                    DeliveryGreetingHandler.getInstance(),
                    CalendarGreetingHandler.getInstance(),
                    WeatherGreetingHandler.getInstance(),
                    GreetingHandler.getInstance(),
                )
            }

            // End hour 21 puts traffic first, followed by calendar and weather.
            21 -> {
                listOf(
                    TrafficGreetingHandler.getInstance(),
                    CalendarGreetingHandler.getInstance(),
                    WeatherGreetingHandler.getInstance(),
                    GreetingHandler.getInstance(),
                )
            }

            // This is the fullest chain, at six entries. With every earlier processor returning
            // null, execute makes five generate calls before the generic one.
            24 -> {
                listOf(
                    TrafficGreetingHandler.getInstance(),
                    HealthGreetingHandler.getInstance(),
                    PhoneUsageGreetingHandler.getInstance(),
                    CalendarGreetingHandler.getInstance(),
                    WeatherGreetingHandler.getInstance(),
                    GreetingHandler.getInstance(),
                )
            }

            else -> {
                // The else branch mirrors end hour 4 and keeps only the generic handler.
                listOf(
                    GreetingHandler.getInstance()
                )
            }
        }
    }

}
