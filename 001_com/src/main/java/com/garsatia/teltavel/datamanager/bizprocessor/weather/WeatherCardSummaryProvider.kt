/*
 * Adapts the card-summary utility to the BizAggregator interface by passing the card type, the
 * possibly null source data and the context straight through.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.weather

import android.content.Context
import com.garsatia.teltavel.datamanager.bizprocessor.weather.weatherutil.WertherCardSummaryUtil
import com.garsatia.teltavel.datamanager.greeting.CardType
import com.garsatia.teltavel.datamanager.greeting.bean.GreetingEntity
import com.garsatia.teltavel.foundation.model.BizSourceData
import com.garsatia.teltavel.foundation.model.rawdata.WeatherData
import com.garsatia.teltavel.datamanager.api.BizAggregator

class WeatherCardSummaryProvider(val context: Context) : BizAggregator<WeatherData> {

    override suspend fun getCardSummary(
        cardType: CardType, weatherData: BizSourceData<WeatherData>?
    ): GreetingEntity? {
        // A fresh utility object is built per call, and a null weatherData is forwarded unchanged,
        // so its handling rests with that utility.
        return WertherCardSummaryUtil().getCardSummary(cardType, weatherData, context)
    }
}
