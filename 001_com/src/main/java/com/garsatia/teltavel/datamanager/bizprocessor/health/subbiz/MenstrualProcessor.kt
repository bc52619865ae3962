/*
 * Decides whether to show a menstruation reminder and builds its local summary text from the
 * menstrual data held in a shared HealthSourceData. fetchData fills healthData.menstrualData;
 * getServiceAndPutSubServiceMap and buildSummary both read it and return null without it, so
 * fetchData must run first. The other overrides, fillHealthData and buildCardData, always return
 * null.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.health.subbiz

import android.content.Context
import app.health.manager.HealthDataManager
import teltavel.SettingsProviderHolder
import com.oplus.pantanal.ums.R
import com.garsatia.teltavel.datamanager.api.BizSourceCallerType
import com.garsatia.teltavel.datamanager.bizprocessor.health.HealthSourceData
import com.garsatia.teltavel.datamanager.bizprocessor.health.HealthSubBizProcessor
import com.garsatia.teltavel.datamanager.greeting.CardType
import com.garsatia.teltavel.datamanager.greeting.bean.GreetingEntity
import com.garsatia.teltavel.dataproducer.bean.TimeSlice
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import com.garsatia.teltavel.foundation.model.BriefServiceInfo
import com.garsatia.teltavel.foundation.model.BriefSubBizType
import com.garsatia.teltavel.foundation.model.SummaryType
import com.garsatia.teltavel.foundation.model.BriefSummary
import com.garsatia.teltavel.foundation.model.SummaryResult
import com.garsatia.teltavel.settings.data.ValteVexType
import app.log.AppLogger
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs

class MenstrualProcessor(@JvmField val context: Context) : HealthSubBizProcessor {
	companion object {
		private const val TAG: String = "MenstrualProcessor"
	}
	
	override fun getSubBizType(): BriefSubBizType {
		return BriefSubBizType.HEALTH_MENSTRUATION
	}
	
	override suspend fun fetchData(
		candidate: BriefCandidateBiz,
		healthData: HealthSourceData?,
		timeSlice: TimeSlice,
		type: BizSourceCallerType,
	) {
		val confProvider = SettingsProviderHolder.valteVexProvider
		// With the reminder switch off nothing is loaded, so the later methods find no menstrual
		// data unless it was set elsewhere.
		if (confProvider.isSwitchEnabled(ValteVexType.MENSTRUAL_REMINDER)) {
			// 尝试获取健康App的数据
			healthData?.let {
				// Only these end hours trigger a load; at any other hour menstrualData is left as
				// it was and the slice is only logged.
				if (timeSlice.endTimeHour == 4 || timeSlice.endTimeHour == 6 || timeSlice.endTimeHour == 9 || timeSlice.endTimeHour == 12 || timeSlice.endTimeHour == 24) {
					it.menstrualData = HealthDataManager.getMenstrualData(context)
				} else {
					AppLogger.i(TAG, "fetchBizSourceData: timeSlice.endTimeHour=" + timeSlice.endTimeHour + ", canFetchHealthAppData=" + it.isStatusOk())
				}
			}
		} else {
			AppLogger.d(TAG, "fetchBizSourceData: MENSTRUAL_REMINDER false")
		}
	}
	
	/**
	 * Always returns null, whatever its inputs.
	 */
	suspend fun getSummaryData(
		healthData: HealthSourceData?,
		candidateBiz: BriefCandidateBiz,
		data: List<BriefServiceInfo>,
	): Any? {
		return null
	}
	
	suspend fun fetchLocalSummary(
		healthData: HealthSourceData?,
		candidateBiz: BriefCandidateBiz,
		data: List<BriefServiceInfo>,
	): Any? {
		// candidateBiz is ignored; the result comes wholly from buildSummary.
		return buildSummary(healthData, data)
	}
	
	override suspend fun getServiceAndPutSubServiceMap(
		candidateBiz: BriefCandidateBiz,
		brandCodeMap: ConcurrentHashMap<BriefSubBizType, List<BriefServiceInfo>>,
		healthData: HealthSourceData?,
	): List<BriefServiceInfo>? {
		//检查数据
		val menstrualData = healthData?.menstrualData ?: return null
		AppLogger.d(TAG, "getServiceAndPutSubServiceMap menstrualData: " + menstrualData + " getMenstruationDays:" + menstrualData.menstruationDays + " PredictDays: " + menstrualData.predictDays)
		//检查来月经数据
		var closeToMenstrual = false
		// Close means at most two days left in the set period, e.g. periodSettingDays 5 and
		// menstruationDays 3 give 2, so true.
		menstrualData.menstruationDays?.let { days ->
			if (menstrualData.periodSettingDays - days <= 2) {
				closeToMenstrual = true
			}
		}
		//检查预测数据
		menstrualData.predictDays?.let { days ->
			if (!closeToMenstrual && abs(days) > 1) {
				// Reached only when not close and the prediction lies outside -1..1, e.g.
				// predictDays 3.
				return null
			}
		} ?: let {
			// With no prediction, only the closeness test can keep the service.
			if (!closeToMenstrual) {
				return null
			}
		}
		//构建服务信息
		val serviceInfo: BriefServiceInfo? = buildServiceInfo(context, 2, "", candidateBiz)
		// If buildServiceInfo returns null, this empty list is still stored and returned instead
		// of null.
		val briefServices: MutableList<BriefServiceInfo> = ArrayList<BriefServiceInfo>()
		serviceInfo?.let { info ->
			info.subBizType=BriefSubBizType.HEALTH_MENSTRUATION
			briefServices.add(info)
		}
		
		// Replaces any earlier entry for this sub-business type.
		brandCodeMap.put(BriefSubBizType.HEALTH_MENSTRUATION, briefServices)
		return briefServices
		
	}
	
	override suspend fun buildSummary(
		healthData: HealthSourceData?,
		briefServiceInfoList: List<BriefServiceInfo>,
	): SummaryResult? {
		healthData?.menstrualData?.let { menstrualData ->
			AppLogger.d(TAG, " getLocalSummaryData menstrual " + menstrualData + " getPredictDays: " + menstrualData.predictDays + " getMenstruationDays:" + menstrualData.menstruationDays)
			var summaryText: String? = null
			//检查正在来月经
			val menstruationDays: Int? = menstrualData.menstruationDays
			// Same closeness rule as in getServiceAndPutSubServiceMap; the text gets
			// menstruationDays + 1, so 3 is shown as 4.
			if (menstruationDays != null && menstrualData.periodSettingDays - menstruationDays <= 2){
				summaryText = context.getString(R.string.menstrual_normal_format_predict_in, menstruationDays + 1)
			}
			else {
				//检查预测数据
				val predictDays = menstrualData.predictDays
				if (predictDays != null) {
					if (predictDays < 0) {
						// A negative prediction is shown by its size, e.g. -2 becomes 2.
						summaryText = context.getString(
							R.string.menstrual_normal_format_predict_before,
							abs(predictDays)
						)
					} else if (predictDays == 1) {
						// Only exactly 1 picks this text; 0 and values above 1 leave summaryText
						// null, so no summary is built even though 0 passes the service check.
						summaryText = context.getString(R.string.menstrual_normal_format_predict_current)
					}
				}
			}
			// Only a non-null text yields a result, always typed LOCAL_TEMPLATE.
			summaryText?.let { text ->
				return SummaryResult(
					BriefSummary(
						text,
						SummaryType.LOCAL_TEMPLATE
					)
				)
			}
		}
		return null
	}
	
	override suspend fun fillHealthData(
		healthData: HealthSourceData?,
		briefServiceInfoList: List<BriefServiceInfo>,
	): SummaryResult? {
		return null
	}
	
	override fun buildCardData(cardType: CardType, healthData: HealthSourceData?, timeSlice: TimeSlice): GreetingEntity? {
		return null
	}
	
}
