/*
 * Picks the processor chain from the end hour of the current time slice, so the greeting sources
 * tried change with the time of day. getHandlers calls currentTimeSlice each time execute runs,
 * which makes the chain depend on the moment of the call. Every chain ends with GreetingHandler,
 * and the base execute reaches it only after each earlier processor has returned null.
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

class TimeSlotFallbackGreetingStrategy(override val cardType: String) : BaseIGreetingStrategy(cardType) {

    override fun getHandlers(): List<GreetingProcessor> {
        val timeSlice = currentTimeSlice()
        // Only the end hours listed here get a specific chain; any other value falls to the else
        // branch.
        return when (timeSlice.endTimeHour) {
            4 -> {
                listOf(
                    GreetingHandler.getInstance()
                )
            }

            // End hours 6 and 9 share one chain: health first, then weather.
            6, 9 -> {
                listOf(
                    HealthGreetingHandler.getInstance(),
                    WeatherGreetingHandler.getInstance(),
                    GreetingHandler.getInstance()
                )
            }

            // End hours 12 and 15 share one chain, trying calendar before shortcuts.
            12, 15 -> {
                listOf(
                    CalendarGreetingHandler.getInstance(),
                    ShortcutsGreetingHandler.getInstance(),
                    GreetingHandler.getInstance(),
                )
            }

            // Order decides which greeting wins when several sources apply; here delivery beats
            // calendar and weather.
            18 -> {
                listOf(
                    DeliveryGreetingHandler.getInstance(),
                    CalendarGreetingHandler.getInstance(),
                    WeatherGreetingHandler.getInstance(),
                    GreetingHandler.getInstance(),
                )
            }

            // End hour 21 tries traffic first, then the same calendar and weather pair used at 18.
            21 -> {
                listOf(
                    TrafficGreetingHandler.getInstance(),
                    CalendarGreetingHandler.getInstance(),
                    WeatherGreetingHandler.getInstance(),
                    GreetingHandler.getInstance(),
                )
            }

            // This is the longest chain, with six processors. Each one that returns null adds
            // another generate call before GreetingHandler is reached.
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
                // This is the same single-handler chain as end hour 4, so an unexpected hour still
                // produces a generic greeting.
                listOf(
                    GreetingHandler.getInstance()
                )
            }
        }
    }
}
