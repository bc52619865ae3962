package com.oplus.ums.card.common.variable

import android.os.Handler
import android.os.Looper
import com.oplus.ums.card.common.Injector
import com.oplus.ums.card.common.SystemFeatureUtil
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.common.utils.DigestUtils
import com.garsatia.server.common.utils.SharedPrefsUtils
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.groupcard.defaultservice.utils.CardPreviewOptions
import com.garsatia.server.content.servicecore.provider.APKServerProvider
import com.garsatia.server.content.servicecore.provider.ExternalProvider
import com.garsatia.server.repository.db.SettingDatabase
import com.garsatia.server.servicedecision.decisionmanager.bottomcards.BottomCardManager
import com.garsatia.server.servicedecision.userbehavior.utils.RuleConfigUpdater
import java.util.UUID

/**
 * Each index returns a different kind of value, so callers must cast to the type their index
 * yields.
 */
class FeatureValueSupplier(private val caseIndex: Int) : () -> Any?{

	override fun invoke(): Any? {
		return when (caseIndex) {
			0 -> {
				// Any failure reading the feature is logged as a warning and reads as false.
				kotlin.runCatching {
					SystemFeatureUtil.getFeatureValue(Injector.context, SystemFeatureUtil.FeatureType.APP, "com.android.mms.cmcc_version")
				}.getOrElse {
					CardLogger.warn("AppFeatureUtils", "isCustomizeRomTypeCmcc error: $it")
					false
				}
			}
			1 -> {
				val context = UmsEnv.getContext()
				// A stored empty string is treated the same as no value and replaced.
				var uniqueId = SharedPrefsUtils.getValue(context, "com.oplus.unique_id", null) as String?
				if (uniqueId.isNullOrEmpty()) {
					// First use: create an id and store it
					if (uniqueId.isNullOrEmpty()) {
						uniqueId = UUID.randomUUID().toString()
					}
					// Stores the new id so later calls return the same one.
					SharedPrefsUtils.putValue(context, "com.oplus.unique_id", uniqueId)
				}
				if (uniqueId != null) {
					// The digest result is discarded; the raw id is what gets returned.
					DigestUtils.digest(uniqueId)
				} else {
					// Only reached if the id is still null; returns an empty string instead.
					uniqueId = ""
				}
				uniqueId
			}
			2 -> {
				CardPreviewOptions()
			}
			3 -> {
				Handler(Looper.getMainLooper())
			}
			4 -> {
				"[isCombineVersion] is under color 15"
			}
			5 -> {
				"updateMappingStorage over"
			}
			6 -> {
				APKServerProvider.cloudSettingNotSupportMessage()
			}
			7 -> {
				ExternalProvider.updateNordeViaNotifyMessage()
			}
			8 -> {
				"Change the repoInfo's status failure"
			}
			9 -> {
				SettingDatabase.getNordeViaDao()
			}
			10 -> {
				"os version unsupported fluid cloud"
			}
			11 -> {
				"notifyMetisResendDecision do not retry! isRetryStart:${BottomCardManager.sIsRetryStart}"
			}
			12 -> {
				"privacySwitch&masterSwitch is on do not preset intents"
			}

			else -> {
				"[getRuleConfig] the version is " + RuleConfigUpdater.currentConfig?.versionCode +
						", size: " + RuleConfigUpdater.currentConfig?.domains?.size
			}
		}
	}
}
