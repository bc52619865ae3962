/*
 * Fetches commuting source data for a candidate, gated first by the travel-suggestions settings
 * switch and then by a boolean meta-data flag read from the com.oplus.ocar package. The result is
 * always a TRAFFIC BizSourceData, with null data when either gate fails. As a side effect, each
 * call that passes the switch stores the card authorization status in the shared companion field
 * cardAuthorized.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.commuting

import android.content.Context
import app.traffic.CommutingData
import com.garsatia.teltavel.datamanager.api.BizSourceCallerType
import com.garsatia.teltavel.datamanager.api.BizSourceFetcher
import com.garsatia.teltavel.foundation.model.BizSourceData
import com.garsatia.teltavel.foundation.model.BriefBizType
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import com.garsatia.teltavel.settings.data.ValteVexType
import teltavel.SettingsProviderHolder
import app.log.AppLogger
import com.oplus.ums.common.utils.CommonUtils2

class CommutingSourceDataFetcher(private val context: Context) : BizSourceFetcher<CommutingData> {

    override suspend fun getBizSourceData(
        candidate: BriefCandidateBiz,
        requestType: BizSourceCallerType
    ): BizSourceData<CommutingData> {
        AppLogger.info(TAG, "getBizSourceData: 开始获取通勤源数据")
        val settingsProvider = SettingsProviderHolder.valteVexProvider
        if (!settingsProvider.isSwitchEnabled(ValteVexType.TRAVEL_SUGGESTIONS)) {
            AppLogger.info(TAG, "getBizSourceData: 通勤开关已关闭，返回空数据")
            return BizSourceData(BriefBizType.TRAFFIC, "", null)
        }
        // This runs before the meta-data check, so the field is refreshed even when the data ends
        // up null. When the switch is off, the field keeps its previous value.
        cardAuthorized = CommutingGuideTool.checkCommuteCardAuthStatus(context)
        AppLogger.info(TAG, "getBizSourceData: authStatus = $cardAuthorized")
        // 仅在 OCar 应用声明了 meta-data 时获取通勤数据
        val data = if (!CommonUtils2.getMetaDataBoolean(context, "com.oplus.ocar", "card_entry_no_limit")) {
            AppLogger.info(TAG, "getBizSourceData: OCar应用未配置meta-data,不支持")
            null
        } else{
            // Data is loaded only when the flag is true. A missing or false flag gives null data.
            CommutingDataManager.instance().getCommutingData(candidate, context)
        }
        // 构建源数据容器（key为业务类型）
        return BizSourceData(BriefBizType.TRAFFIC, "", data)
    }

    companion object {
        private const val TAG = "CommutingSourceDataFetcher"

        /**
         * This field is shared by all instances and starts as false. The last call that passes the
         * switch overwrites it.
         */
        var cardAuthorized = false
    }
}
