/*
 * Picks a greeting strategy from the card type and hands the card's string value to that strategy
 * for any non-null type.
 */
package com.garsatia.teltavel.datamanager.greeting

import com.garsatia.teltavel.datamanager.greeting.strategy.BaseIGreetingStrategy
import com.garsatia.teltavel.datamanager.greeting.strategy.DefaultGreetingStrategy
import com.garsatia.teltavel.datamanager.greeting.strategy.TimeSlotGreetingStrategy
import com.garsatia.teltavel.datamanager.greeting.strategy.WeatherGreetingStrategy

/**
 * 按卡片选问候语策略：不指定卡片时取天气问候语，各尺寸卡片按时间段取，未知卡片只用兜底问候语
 */
object GreetingStrategyFactory {
    fun createStrategy(cardType: CardType?): BaseIGreetingStrategy = when (cardType) {
        null -> WeatherGreetingStrategy()
        // UNKNOWN is matched before else, so it never falls through to the time slot strategy.
        CardType.UNKNOWN -> DefaultGreetingStrategy(cardType.value)
        else -> TimeSlotGreetingStrategy(cardType.value)
    }
}
