/*
 * Unlike BizAggregator, it gets no source data, only the card type, and may return null.
 */
package com.garsatia.teltavel.datamanager.api

import com.garsatia.teltavel.datamanager.greeting.CardType
import com.garsatia.teltavel.datamanager.greeting.bean.GreetingEntity

/** 能为桌面卡片提供问候内容的业务 */
interface BizComponent {
    suspend fun getCardSummary(cardType: CardType): GreetingEntity?
}
