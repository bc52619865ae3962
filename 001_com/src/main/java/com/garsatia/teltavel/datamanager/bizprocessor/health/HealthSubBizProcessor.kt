package com.garsatia.teltavel.datamanager.bizprocessor.health

import android.content.Context
import com.garsatia.teltavel.datamanager.api.BizSourceCallerType
import com.garsatia.teltavel.datamanager.greeting.CardType
import com.garsatia.teltavel.dataproducer.bean.TimeSlice
import com.garsatia.teltavel.foundation.model.BriefBizType
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import com.garsatia.teltavel.foundation.model.BriefServiceInfo
import com.garsatia.teltavel.foundation.model.SummaryResult
import com.garsatia.teltavel.pantasdk.CardConfigDataManager
import app.log.AppLogger
import org.json.JSONException
import java.util.concurrent.ConcurrentHashMap
import com.garsatia.teltavel.datamanager.api.SubBizProcessor

interface HealthSubBizProcessor : SubBizProcessor<HealthSourceData> {

    override val bizType: BriefBizType
        get() = BriefBizType.HEALTH

    suspend fun fetchData(
        candidate: BriefCandidateBiz,
        sourceData: HealthSourceData?,
        timeSlice: TimeSlice,
        callerType: BizSourceCallerType
    )

    fun fillHealthData(sourceData: HealthSourceData?, cardList: MutableList<BriefCardData<*>?>): Any?

    fun buildSummary(
        subBizData: HealthSourceData?,
        cardDataList: MutableList<BriefCardData<*>?>
    ): SummaryResult?

    fun buildCardData(cardType: CardType, sourceData: HealthSourceData?, timeSlice: TimeSlice): Any?

    @Throws(JSONException::class)
    override suspend fun parseJsonData(
        jsonObject: BriefCandidateBiz,
        cardDataMap: ConcurrentHashMap<String, BriefCardData<*>?>,
        sourceData: HealthSourceData?
    ): Any?

    fun buildServiceInfo(
        context: Context,
        size: Int,
        serviceId: String,
        candidate: BriefCandidateBiz
    ): BriefServiceInfo? {
        val cardConfigs = CardConfigDataManager.getInstance(
            context
        ).queryCardConfigByServiceId(serviceId, false)
        // A null or empty config list yields null so no service info is built without card
        // configs.
        if (cardConfigs == null || cardConfigs.isEmpty()) {
            AppLogger.d(
                TAG,
                "buildServiceInfo serviceId = $serviceId  ${"cardConfigs is null"}")
            return null
        }
        // If several configs share a size, associateBy keeps the last one for that size.
        val cardCategoryMap = cardConfigs.associateBy { it.size }

        // The service is offered only when a config exists for the exact requested size; otherwise
        // null is returned and the caller gets no service info.
        if (!cardCategoryMap.containsKey(size)) {
            AppLogger.d(
                TAG,
                "buildServiceInfo serviceId = $serviceId not found necessary size: $size cardConfigs = $cardConfigs"
            )
            return null
        }

        return BriefServiceInfo(
            serviceId = serviceId,
            serviceCategory = cardCategoryMap[size]?.category ?: 0,
            size = listOf(size),
            score = candidate.bizScore,
            bizType = BriefBizType.HEALTH,
            subBizType = subBizType,
            payload = emptyMap(),
            cardConfigMap = cardCategoryMap
        )
    }
}
