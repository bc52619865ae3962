/*
 * Publishes the given recommend card data to the model's flow and, when its cardState is not 100,
 * schedules one delayed reload on the common scope unless an earlier reload job is still active.
 * The wait is 2^(10 + updateCounter) ms, so 1024 ms on the first try and 2048 ms on the next.
 */
package com.oplus.shortcuts.news.model

import com.oplus.shortcuts.common.coroutine.CommonCoroutine
import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.news.subs.RecommendCardData
import kotlin.math.pow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 应用推荐卡片数据到数据模型
 */
internal class NewsSubscriberDataModelUpdateRecommendCardDataClosure1x1(
    private val cardData: RecommendCardData
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val model = NewsSubscriberDataModel
        model.getRecommendCardFlow().value = cardData

        if (cardData.cardState != 100) {
            // This guard keeps reload jobs from stacking when new card data arrives while a reload
            // is still waiting.
            if (NewsSubscriberDataModel.collectJob == null || !NewsSubscriberDataModel.collectJob!!.isActive) {
                NewsSubscriberDataModel.collectJob = CommonCoroutine.scope.launch {
                    // 重试间隔按重试次数指数增长
                    val delayMillis = 2.0.pow(10 + NewsSubscriberDataModel.updateCounter.get()).toLong()
                    delay(delayMillis)
                    val dataModel = NewsSubscriberDataModel
                    dataModel.updateRecommendCardData()
                    // The counter is raised only after the reload call returns, so each finished
                    // retry doubles the next wait.
                    NewsSubscriberDataModel.updateCounter.set(NewsSubscriberDataModel.updateCounter.get() + 1)
                    Logger3.e(
                        "NewsSubscriberDataModel",
                        "re load topic time = ${NewsSubscriberDataModel.updateCounter.get()}"
                    )
                }
            }
        }
    }
}
