/*
 * Reads the logistics-info switch and, if it is on, loads parcel counts through the
 * DeliveryDataManager singleton; either way it returns a DELIVERY source record.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.delivery

import android.content.Context
import teltavel.SettingsProviderHolder
import app.traffic.DeliveryData
import com.garsatia.teltavel.datamanager.api.BizSourceCallerType
import com.garsatia.teltavel.foundation.model.BizSourceData
import com.garsatia.teltavel.foundation.model.BriefBizType
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import com.garsatia.teltavel.settings.data.ValteVexType
import app.log.AppLogger
import com.garsatia.teltavel.datamanager.api.BizSourceFetcher

/**
 * Delivery Business Data Source
 *
 * Responsible for fetching raw Delivery data
 * such as delivery status, logistics information, etc.
 *
 * @param context Application Context
 */
class DeliverySourceDataFetcher(context: Context) : BizSourceFetcher<DeliveryData> {

    override suspend fun getBizSourceData(
        bizCandidate: BriefCandidateBiz,
        callerType: BizSourceCallerType,
    ): BizSourceData<DeliveryData>? {
        if (AppLogger.isDebugLevel()) AppLogger.i(TAG, "getBizSourceData: 开始获取快递源数据")
        val currentBriefEnabled = SettingsProviderHolder.valteVexProvider.isSwitchEnabled(ValteVexType.LOGISTICS_INFO)
        // When the switch is off, callers get a record with null data rather than a null record,
        // so the delivery biz type still comes through.
        if (!currentBriefEnabled) {
            if (AppLogger.isDebugLevel()) AppLogger.i(TAG, "getBizSourceData: 快递开关已关闭，返回空数据")
            return BizSourceData(bizType = BriefBizType.DELIVERY, message = "", data = null)
        }
        // getDeliveryData returns null on an empty candidate service list, a response code other
        // than 7000, zero parcels or any thrown error, and that null is wrapped unchanged.
        val deliveryData = DeliveryDataManager.getInstance().getDeliveryData(bizCandidate)
        return BizSourceData(bizType = BriefBizType.DELIVERY, message = "", data = deliveryData)
    }

    companion object {
        private const val TAG = "DeliverySourceDataFetcher"
    }
}
