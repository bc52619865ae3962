/*
 * Produces the local-template "normal" summary text for the commuting card. extractSummary ignores
 * the decision and passes straight to extractNormalSummary. That method picks one of three
 * outcomes from the shared CommutingSourceDataFetcher.cardAuthorized flag and the presence of
 * data: formatted commute text, an authorization prompt, or null. The formatted text comes from
 * buildLocalSummaryContent. Empty text and any thrown error also give null, so callers only ever
 * get a SummaryResult with non-empty content. Per-sub-type summaries are not produced.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.commuting

import android.util.Log
import android.annotation.SuppressLint
import android.content.Context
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
import app.traffic.CommutingData
import java.util.Locale

/**
 * 通勤 Normal 方向摘要提取器
 */
class CommutingNormalSummaryExtractor(val context: Context) : SummaryExtractor<CommutingData> {

    override suspend fun extractSummary(
        source: BizSourceData<CommutingData>,
        candidate: BriefCandidateBiz,
        decision: ServiceDecisionResult?
    ): SummaryResult? {
        // Both parameters are passed on; the decision result takes no part in the summary.
        return extractNormalSummary(source,candidate)
    }

    override suspend fun extractSummaryWithSubBiz(
        source: BizSourceData<CommutingData>,
        candidate: BriefCandidateBiz,
        decision: ServiceDecisionResult?
    ): Map<BriefSubBizType, SummaryResult> {
        // 通勤暂不需要分类别摘要
        return emptyMap()
    }

    /**
     * The congestion field is treated as a distance in meters. A value of 0 uses the format that
     * has no distance, filled with commuteType and duration. Values of 1000 and above are shown in
     * kilometers with one decimal, so 1500 becomes "1.5" plus the km unit string. Any other value,
     * negatives included, is shown as whole meters, so 800 becomes "800" plus the meter unit
     * string. The default Locale decides the decimal separator, so some locales show "1,5".
     */
    fun buildLocalSummaryContent(data: CommutingData?): String {
        if (AppLogger.printer.shouldPrint(Log.DEBUG, TAG, "")) {
            AppLogger.d(TAG,"buildLocalSummaryContent")
        }
        // An empty string here makes extractNormalSummary return null when the card is authorized.
        if (data == null) return ""
        return data.run {
            val distance = congestion
            if (distance == 0) {
                context.getString(
                    R.string.commute_normal_summary_format1,
                    commuteType,
                    duration
                )
            } else {
                val text = if (distance >= 1000) {
                    String.format(Locale.getDefault(), "%.1f", distance / 1000.0f) + " " + context.getString(R.string.commute_distance_km)
                } else {
                    distance.toString() + " " + context.getString(R.string.commute_distance_meter)
                }
                context.getString(R.string.commute_normal_summary_format2, commuteType, text, duration)
            }
        }
    }

    /**
     * 提取 Normal摘要 ： 首页本地模板
     */
    @SuppressLint("StringFormatMatches")
    suspend fun extractNormalSummary(source: BizSourceData<CommutingData>, candidate: BriefCandidateBiz):SummaryResult ?{
        try {
            val data = source.data
            val localSummary: String
            if (AppLogger.printer.shouldPrint(Log.DEBUG, TAG, "")) {
                AppLogger.d(TAG,"extractSummary: commutingNormalData $data")
            }
            // The flag is read as a static value at call time, so it reflects whatever the fetcher
            // last stored.
            localSummary = if (CommutingSourceDataFetcher.cardAuthorized) {
                buildLocalSummaryContent(data)
            } else if (data != null) {
                // When the card is not authorized but data exists, the prompt text is used no
                // matter what the data holds.
                context.resources.getString(R.string.commute_normal_car_authorization_info)
            } else{
                // This return exits the whole function from inside the if-expression, so no
                // SummaryResult is built without data.
                return null
            }

            if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) {
                AppLogger.i(TAG,"extractSummary: commutingNormalData contentStr = $localSummary")
            }
            // An empty string from buildLocalSummaryContent, for example with null data, yields
            // null instead of an empty summary.
            if (localSummary.isEmpty()) return null

            // Only the local summary is filled in, and it is tagged LOCAL_TEMPLATE.
            val summaryResult = SummaryResult(
                localSummary = BriefSummary(
                    content = localSummary,
                    summaryType = SummaryType.LOCAL_TEMPLATE
                )
            )
            if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) {
                AppLogger.i(TAG,"extractSummary: commutingNormalData succeed")
            }
            return summaryResult
        } catch (t: Throwable) {
            if (AppLogger.printer.shouldPrint(Log.ERROR, TAG, "")) {
                AppLogger.e(TAG, "extractSummary: commutingNormalData error,msg:${t.message}")
            }
            return null
        }
    }

    companion object {
        private const val TAG = "CommutingNormalSummaryExtractor"
    }
}
