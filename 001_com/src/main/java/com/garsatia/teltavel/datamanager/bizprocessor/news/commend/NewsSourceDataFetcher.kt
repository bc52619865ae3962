package com.garsatia.teltavel.datamanager.bizprocessor.news.commend

import android.content.Context
import com.oplus.shortcuts.news.widget.NewsWidgetClient
import com.garsatia.teltavel.datamanager.api.BizSourceCallerType
import com.garsatia.teltavel.datamanager.api.BizSourceFetcher
import com.garsatia.teltavel.foundation.model.BizSourceData
import com.garsatia.teltavel.foundation.model.BriefBizType
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz as BriefRequest
import app.log.AppLogger
import app.traffic.NewsData

/**
 * 资讯业务数据源获取器：资讯看板小部件的摘要、协议、设置与使用状态
 */
class NewsSourceDataFetcher(private val context: Context) : BizSourceFetcher<NewsData> {

    override suspend fun getBizSourceData(request: BriefRequest, caller: BizSourceCallerType): BizSourceData<NewsData>? {
        return runCatching {
            val extra = NewsWidgetClient.getNewsWidget(1, context).getExtraData()
            val summary = extra.getString("newsSummary").orEmpty()
            val data = NewsData(summary, summary, extra.getBoolean("agreeStatement"), extra.getBoolean("hadSet"), extra.getBoolean("hadUse"))
            AppLogger.i(TAG, "getBizSourceData: $data")
            BizSourceData(BriefBizType.AI_NEWS, "", data)
        }.onFailure { e ->
            AppLogger.i(TAG, "getBizSourceData failed: $e")
        }.getOrNull()
    }

    companion object {
        private const val TAG = "NewsSourceDataFetcher"
    }
}
