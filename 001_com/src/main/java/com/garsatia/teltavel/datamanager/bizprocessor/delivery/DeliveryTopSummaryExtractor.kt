/*
 * Turns the delivery counts in DeliveryData into one localized text summary. The interface's
 * extractSummary forwards to a private overload, which null-checks the data, asks
 * buildLocalSummary for the text and wraps it in a BriefSummary marked LOCAL_TEMPLATE inside a
 * SummaryResult. buildLocalSummary splits the counts into a waiting-for-pickup total and an
 * on-the-way total, then picks one of three string formats. No per-sub-business results are
 * produced.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.delivery

import android.content.Context

import com.oplus.pantanal.ums.R
import com.garsatia.teltavel.foundation.model.BizSourceData
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz as BriefRequest
import com.garsatia.teltavel.foundation.model.BriefSubBizType
import com.garsatia.teltavel.foundation.model.BriefSummary
import com.garsatia.teltavel.foundation.model.ServiceDecisionResult
import com.garsatia.teltavel.foundation.model.SummaryResult
import com.garsatia.teltavel.foundation.model.SummaryType

import app.log.AppLogger

import app.traffic.DeliveryData

import com.garsatia.teltavel.datamanager.api.SummaryExtractor

class DeliveryTopSummaryExtractor(private val context: Context) :
    SummaryExtractor<DeliveryData> {

    /**
     * Returns null both when the data is missing and when anything throws, including string
     * formatting, so callers cannot tell these cases apart; the request argument is not read.
     */
    private suspend fun extractSummary(bizSourceData: BizSourceData<DeliveryData>, request: BriefRequest): SummaryResult? {
        try {
            val deliveryData: DeliveryData? = bizSourceData.data
            if (deliveryData == null) {
                AppLogger.warn(TAG, "extractSummary: DeliveryTopSummary deliveryData == null")
                return null
            }

            // When neither total is positive, content is an empty string, yet it is still wrapped
            // and returned as a result rather than null.
            val content = buildLocalSummary(deliveryData)
            val briefSummary = BriefSummary(content, summaryType = SummaryType.LOCAL_TEMPLATE)
            val summaryResult = SummaryResult(briefSummary, null)
            AppLogger.info(TAG, "extractSummary: DeliveryTopSummary succeed")
            return summaryResult
        } catch (e: Throwable) {
            AppLogger.error(TAG, "extractSummary: DeliveryTopSummary error," +
                "msg:${e.message}")
            return null
        }
    }

    private fun buildLocalSummary(deliveryData: DeliveryData): String {
        var finalCard = ""
        val toBePickUpCount = deliveryData.agentSignCount
        // Only a strictly positive agentSignCount counts as parcels waiting for pickup.
        val countToBePickUp = toBePickUpCount > 0

        // The on-the-way total sums four states; for example, delivering 1, transport 2, accept 0
        // and consign 1 give 4.
        val countOnTheWay = deliveryData.deliveringCount + deliveryData.transportCount +
            deliveryData.acceptCount + deliveryData.consignCount
        AppLogger.info(TAG, "buildLocalSummaryContent countOnTheWay：$countOnTheWay,toBePickUpCount:$toBePickUpCount")
        val countExpressOnTheWay = countOnTheWay > 0
        val colorExpress = context.getString(R.string.highlight_color_express)

        // For example, pickup 2 with on-the-way 0 uses format1 with (color, 2); pickup 0 with
        // on-the-way 4 uses format3 with (color, 4); when both are positive, format5 gets the
        // highlight color once before each count.
        when {
            countToBePickUp && !countExpressOnTheWay -> {
                // 只有待取
                finalCard = context.getString(
                    R.string.delivery_top_summary_format1,
                    colorExpress,
                    toBePickUpCount
                )
            }

            !countToBePickUp && countExpressOnTheWay -> {
                // 只有在途
                finalCard = context.getString(
                    R.string.delivery_top_summary_format3,
                    colorExpress,
                    countOnTheWay
                )
            }

            countToBePickUp && countExpressOnTheWay -> {
                // 既有待取又有在途
                finalCard = context.getString(
                    R.string.delivery_top_summary_format5,
                    colorExpress, toBePickUpCount, colorExpress, countOnTheWay
                )
            }

            else -> {
                // 都没有数据，返回空
            }
        }

        return finalCard
    }

    /**
     * Ignores bizDecisionResult and delegates to the private overload.
     */
    override suspend fun extractSummary(
        bizSourceData: BizSourceData<DeliveryData>,
        request: BriefRequest,
        bizDecisionResult: ServiceDecisionResult?
    ): SummaryResult? {
        return extractSummary(bizSourceData, request)
    }

    override suspend fun extractSummaryWithSubBiz(
        bizSourceData: BizSourceData<DeliveryData>,
        request: BriefRequest,
        bizDecisionResult: ServiceDecisionResult?
    ): Map<BriefSubBizType, SummaryResult> {
        // Always empty, because this extractor yields no sub-business breakdown.
        return emptyMap()
    }

    companion object {
        private const val TAG = "DeliveryTopSummaryExtractor"
    }
}
