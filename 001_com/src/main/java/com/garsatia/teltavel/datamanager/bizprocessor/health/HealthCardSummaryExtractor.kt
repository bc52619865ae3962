/*
 * Builds the health greeting card by asking each sub-processor, in the order
 * getSortedSubProcessors gives, to build card data and returning the first non-null result. The
 * 2x1 card type, a missing source object or missing health data all yield no card.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.health

import app.timeslice.currentTimeSlice
import com.garsatia.teltavel.datamanager.greeting.CardType
import com.garsatia.teltavel.datamanager.greeting.bean.GreetingEntity
import com.garsatia.teltavel.foundation.model.BizSourceData
import com.garsatia.teltavel.datamanager.api.BizAggregator

/**
 * 卡片数据提取
 */
class HealthCardSummaryExtractor(private val bizProcessor: HealthBizProcessor): BizAggregator<HealthSourceData> {

    override suspend fun getCardSummary(
        type: CardType,
        bizSourceData: BizSourceData<HealthSourceData>?
    ): GreetingEntity? {
        if (type == CardType.CARD_2X1) return null
        if (bizSourceData == null) return null

        val healthData = bizSourceData.data ?: return null
        // Taken once before the loop so every sub-processor is judged against the same time slice.
        val timeSlice = currentTimeSlice()
        // 按顺序取第一个能生成卡片数据的子处理器
        bizProcessor.getSortedSubProcessors().forEach { subBizProcessor ->
            val cardInfo = subBizProcessor.buildCardData(type, healthData, timeSlice)
            if (cardInfo != null) {
                return cardInfo
            }
        }
        return null
    }



}
