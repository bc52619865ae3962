/*
 * Turns a DeliveryData record of parcel counts into one localized sentence and wraps it as a
 * local-template summary. extractSummary hands off to extractDeliverySummary, which checks the
 * source data, asks buildLocalSummaryContent for the text and packs it into a SummaryResult. The
 * pick-up count and the four in-transit counts are kept apart, and these two totals choose among
 * three string resources. No sub-business summaries are produced.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.delivery

import android.annotation.SuppressLint
import android.content.Context
import app.traffic.DeliveryData
import com.oplus.pantanal.ums.R
import com.garsatia.teltavel.foundation.model.BizSourceData
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import com.garsatia.teltavel.foundation.model.BriefSubBizType
import com.garsatia.teltavel.foundation.model.BriefSummary
import com.garsatia.teltavel.foundation.model.ServiceDecisionResult
import com.garsatia.teltavel.foundation.model.SummaryResult
import com.garsatia.teltavel.foundation.model.SummaryType
import app.log.AppLogger
import com.garsatia.teltavel.datamanager.api.SummaryExtractor

/**
 * Delivery Business Summary Provider
 * Responsible for analyzing delivery status and generating simple, readable natural language summaries
 *
 * @property context Application Context
 */
class DeliveryNormalSummaryExtractor(val context: Context) : SummaryExtractor<DeliveryData> {

    private companion object {
        const val TAG = "DeliveryNormalSummaryExtractor"
    }

    /**
     * Extracts summary information
     *
     * @param source Data source
     * @param bizCandidate Business candidate
     * @return Extraction result
     */
    override suspend fun extractSummary(
        source: BizSourceData<DeliveryData>,
        bizCandidate: BriefCandidateBiz,
        usedServiceModes: ServiceDecisionResult?,
    ): SummaryResult? {
        // usedServiceModes is not passed on, so the summary text is the same whatever service
        // decision was made.
        return extractDeliverySummary(source, bizCandidate)
    }

    /**
     * Extracts sub-business summary information
     *
     * Delivery has no sub-business summaries
     *
     * @param source Data source
     * @param bizCandidate Business candidate
     * @return An empty sub-business summary mapping table
     */
    override suspend fun extractSummaryWithSubBiz(
        source: BizSourceData<DeliveryData>,
        bizCandidate: BriefCandidateBiz,
        usedServiceModes: ServiceDecisionResult?,
    ): Map<BriefSubBizType, SummaryResult> = emptyMap()

    /**
     * Example: agentSignCount 2, deliveringCount 1, transportCount 3, acceptCount 0 and
     * consignCount 0 give toBePickUpCount 2 and countOnTheWay 4, so both flags are true and
     * format5 is filled with 2 and 4.
     */
    fun buildLocalSummaryContent(deliveryData: DeliveryData): String {
        val deliveringCount = deliveryData.deliveringCount
        val toBePickUpCount = deliveryData.agentSignCount
        // Every state except waiting for pick-up counts as on the way; these are the same five
        // counts that DeliveryDataManager tallies from the response list.
        val countOnTheWay = deliveringCount + deliveryData.transportCount + deliveryData.acceptCount + deliveryData.consignCount
        val hasOnWay = countOnTheWay > 0
        val hasPickUp = toBePickUpCount > 0
        if (AppLogger.isDebugLevel()) AppLogger.i(TAG, "buildLocalSummaryContent countOnTheWay：$countOnTheWay,toBePickUpCount:$toBePickUpCount")
        // When both totals are zero, no branch matches and the empty string is returned.
        var summary = ""
        if (hasPickUp && !hasOnWay) {
            summary = context.getString(R.string.delivery_normal_summary_format1, toBePickUpCount)
        } else if (!hasPickUp && hasOnWay) {
            summary = context.getString(R.string.delivery_normal_summary_format3, countOnTheWay)
        } else if (hasPickUp && hasOnWay) {
            summary = context.getString(
                R.string.delivery_normal_summary_format5,
                toBePickUpCount,
                countOnTheWay,
            )
        }
        return summary
    }

    @SuppressLint("StringFormatMatches")
    suspend fun extractDeliverySummary(
        source: BizSourceData<DeliveryData>,
        bizCandidate: BriefCandidateBiz,
    ): SummaryResult? {
        return try {
            val deliveryData = source.data
            // A null data field also arrives when the logistics switch is off or the fetch failed,
            // and then no summary is built.
            if (deliveryData == null) {
                if (AppLogger.isWarnLevel()) AppLogger.w(TAG, "extractSummary: DeliveryNormalSummary commuteData == null")
                return null
            }
            // The text comes from app string resources, hence the LOCAL_TEMPLATE type.
            val briefSummary = BriefSummary(buildLocalSummaryContent(deliveryData), SummaryType.LOCAL_TEMPLATE)
            val summaryResult = SummaryResult(briefSummary)
            if (AppLogger.isDebugLevel()) AppLogger.i(TAG, "extractSummary: DeliveryNormalSummary succeed")
            return summaryResult
        } catch (e: Throwable) {
            if (AppLogger.isErrorLevel()) AppLogger.e(TAG, "extractSummary: DeliveryNormalSummary error,msg:${e.message}")
            return null
        }
    }
}
