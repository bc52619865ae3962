/*
 * Bridges weather updates to the biz data change event bus and forwards consumed values to a
 * captured function. emitWeatherChange() treats owner as a WeatherBriefProvider and increments its
 * fetchCount. It then emits a WEATHER event carrying that count, a fixed detail and the current
 * time, and logs whether the bus accepted it. accept() treats the same owner as a one-argument
 * function, so which method works depends on the owner's actual type.
 */
package com.oplus.pantanal.ums.cardservice.valueobject.policy

import com.garsatia.teltavel.datamanager.bizprocessor.weather.weatherutil.WeatherBriefProvider
import com.garsatia.teltavel.foundation.model.BriefBizType
import teldarix.BizDataChangeEventBus
import reactive.ValueConsumer
import app.log.AppLogger

/**
 * 天气数据变更事件处理器
 */
class WeatherChangeHandler(
    @JvmField val owner: Any,
    @JvmField val type: Int,
) : ValueConsumer<Any?> {
    fun emitWeatherChange() {
        val provider = owner as WeatherBriefProvider
        // The pre-increment stores the new count on the provider and puts that same value in the
        // event; for example, fetchCount 4 becomes 5 and changeCount is 5.
        val callCount = ++provider.fetchCount
        val eventData = buildMap<String, Any> {
            put("changeCount", callCount)
            put("detail", "weather change")
            put("timestamp", System.currentTimeMillis())
        }

        val success = BizDataChangeEventBus.emit(
            BriefBizType.WEATHER,
            "weather change",
            eventData
        )

        // A false result from emit is only logged as a warning about a full buffer, and the event
        // is not retried. Each log call first checks shouldPrint for its level.
        if (success) {
            if (AppLogger.printPolicy.shouldPrint(3, "WeatherChangeAdapter", "")) {
                AppLogger.debug(
                    "WeatherChangeAdapter",
                    "onWeatherChange: Event emitted successfully",
                    false, "", false, 1, false, null
                )
            }
        } else {
            if (AppLogger.printPolicy.shouldPrint(5, "WeatherChangeAdapter", "")) {
                AppLogger.warn(
                    "WeatherChangeAdapter",
                    "onWeatherChange: Failed to emit event (event bus buffer full)",
                    false, "", false, 1, false, null
                )
            }
        }
    }

    override fun accept(obj: Any?) {
        when (type) {
            0 -> (owner as (Any?) -> Unit).invoke(obj)
            else -> (owner as (Any?) -> Unit).invoke(obj)
        }
    }
}
