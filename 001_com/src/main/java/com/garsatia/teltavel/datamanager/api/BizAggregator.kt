/*
 * Turns one business's source data, which may be null, into the greeting for a given desktop card
 * type, or null.
 */
package com.garsatia.teltavel.datamanager.api

import com.garsatia.teltavel.datamanager.greeting.CardType
import com.garsatia.teltavel.datamanager.greeting.bean.GreetingEntity
import com.garsatia.teltavel.foundation.model.BizSourceData

/** 由业务源数据生成桌面卡片的问候内容 */
interface BizAggregator<T> {
    suspend fun getCardSummary(cardType: CardType, bizSourceData: BizSourceData<T>?): GreetingEntity?
}
