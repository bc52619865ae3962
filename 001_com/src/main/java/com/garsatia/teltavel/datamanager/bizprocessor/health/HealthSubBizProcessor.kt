/*
 * Defines the contract each health sub business implements, plus one shared default,
 * buildServiceInfo. Implementations report their sub type through getSubBizType, which
 * buildServiceInfo stamps onto every service it creates. All implementations receive the same
 * HealthSourceData instance that the fetcher fills. buildServiceInfo turns a service id and a
 * wanted card size into a BriefServiceInfo from the card configs that CardConfigDataManager
 * returns, or null when no config of that size exists.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.health

import android.content.Context
import com.garsatia.teltavel.datamanager.api.BizSourceCallerType
import com.garsatia.teltavel.datamanager.greeting.CardType
import com.garsatia.teltavel.datamanager.greeting.bean.GreetingEntity
import com.garsatia.teltavel.dataproducer.bean.TimeSlice
import com.garsatia.teltavel.foundation.model.BriefBizType
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import com.garsatia.teltavel.foundation.model.BriefServiceInfo
import com.garsatia.teltavel.foundation.model.BriefSubBizType
import com.garsatia.teltavel.foundation.model.SummaryResult
import com.garsatia.teltavel.pantasdk.CardConfigDataManager
import app.log.AppLogger
import org.json.JSONException
import java.util.concurrent.ConcurrentHashMap

private const val TAG = "HealthSubBizProcessor"

/**
 * One health sub business (steps, sleep, sports, menstruation) in the form its callers use: the health
 * fetcher fills the shared source data through [fetchData], the decision asks for its services through
 * [getServiceAndPutSubServiceMap], the top and normal summary extractors for [fillHealthData] and
 * [buildSummary], the card summary for [buildCardData].
 */
interface HealthSubBizProcessor {

    /**
     * Fixed to HEALTH by default, so every sub processor reports the parent business type unless
     * it overrides this.
     */
    val bizType: BriefBizType
        get() = BriefBizType.HEALTH

    fun getSubBizType(): BriefSubBizType

    /**
     * Returns nothing, so an implementation can only deliver its results by writing into the
     * HealthSourceData shared with the other sub processors.
     */
    suspend fun fetchData(
        candidate: BriefCandidateBiz,
        sourceData: HealthSourceData?,
        timeSlice: TimeSlice,
        callerType: BizSourceCallerType
    )

    /** The top summary of the sub business's services. */
    suspend fun fillHealthData(sourceData: HealthSourceData?, services: List<BriefServiceInfo>): SummaryResult?

    /** The normal summary of the sub business's services. */
    suspend fun buildSummary(
        subBizData: HealthSourceData?,
        services: List<BriefServiceInfo>
    ): SummaryResult?

    fun buildCardData(cardType: CardType, sourceData: HealthSourceData?, timeSlice: TimeSlice): GreetingEntity?

    @Throws(JSONException::class)
    suspend fun getServiceAndPutSubServiceMap(
        candidate: BriefCandidateBiz,
        subServiceMap: ConcurrentHashMap<BriefSubBizType, List<BriefServiceInfo>>,
        sourceData: HealthSourceData?
    ): List<BriefServiceInfo>?

    fun buildServiceInfo(
        context: Context,
        size: Int,
        serviceId: String,
        candidate: BriefCandidateBiz
    ): BriefServiceInfo? {
        val cardConfigs = CardConfigDataManager.getInstance(
            context
        ).queryCardConfigByServiceId(serviceId, false)
        // A null or empty config list means the service id has no card at any size.
        if (cardConfigs == null || cardConfigs.isEmpty()) {
            AppLogger.d(
                TAG,
                "buildServiceInfo serviceId = $serviceId  ${"cardConfigs is null"}")
            return null
        }
        // Keys the configs by card size; if two configs share a size, the later one in the list is
        // kept.
        val cardCategoryMap = cardConfigs.associateBy { it.size }

        // Without a config for the requested size the method gives up and returns null, even when
        // other sizes exist.
        if (!cardCategoryMap.containsKey(size)) {
            AppLogger.d(
                TAG,
                "buildServiceInfo serviceId = $serviceId not found necessary size: $size cardConfigs = $cardConfigs"
            )
            return null
        }

        // supportCardSizes holds only the requested size, while cardConfigMap keeps every size
        // found. For configs of sizes 2 and 4 and a request for size 4, the service lists [4] but
        // maps both. The score comes from the candidate, and serviceType falls back to 0 when the
        // matching config has no category.
        return BriefServiceInfo(
            serviceId = serviceId,
            serviceType = cardCategoryMap[size]?.category ?: 0,
            supportCardSizes = listOf(size),
            score = candidate.bizScore,
            bizType = BriefBizType.HEALTH,
            subBizType = getSubBizType(),
            extras = emptyMap(),
            cardConfigMap = cardCategoryMap
        )
    }
}
