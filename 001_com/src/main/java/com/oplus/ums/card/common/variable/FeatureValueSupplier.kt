/*
 * Returns one value per instance, picked by the case index fixed at construction and worked out
 * again on each invoke, so an instance can act as a lazy initializer; FeatureOption uses index 0
 * for its customized ROM flag. Indices without a branch fall to a message built from
 * RuleConfigUpdater's current config.
 */
package com.oplus.ums.card.common.variable

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.oplus.ums.card.common.Injector
import com.oplus.ums.card.common.SystemFeatureUtil
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.common.utils.DigestUtils
import com.garsatia.server.common.utils.SharedPrefsUtils
import com.oplus.ums.common.env.UmsEnv
import com.garsatia.server.servicedecision.userbehavior.utils.RuleConfigUpdater
import java.util.UUID

class FeatureValueSupplier(private val caseIndex: Int) : () -> Any?{

	override fun invoke(): Any? {
		return when (caseIndex) {
			0 -> {
				// A failed feature read is logged and counts as false, which gives
				// customizeRomType 0.
				kotlin.runCatching {
					SystemFeatureUtil.hasFeature(Injector.context, SystemFeatureUtil.FeatureType.APP, "com.android.mms.cmcc_version")
				}.getOrElse {
					CardLogger.warn("AppFeatureUtils", "isCustomizeRomTypeCmcc error: $it")
					false
				}
			}
			1 -> {
				val context = UmsEnv.getContext()
				// Returns a SHA-256 digest of an id kept in shared preferences; the first call
				// that finds none stores a random UUID, so later calls return the same digest.
				var uniqueId = SharedPrefsUtils.getValue(context, "com.oplus.unique_id", null) as String?
				if (uniqueId.isNullOrEmpty()) {
					// First use: create an id and store it
					if (uniqueId.isNullOrEmpty()) {
						uniqueId = UUID.randomUUID().toString()
					}
					SharedPrefsUtils.putValue(context as Application, "com.oplus.unique_id", uniqueId)
				}
				if (uniqueId != null) {
					// The raw id stays stored; its digest is what gets returned.
					uniqueId = DigestUtils.sha256(uniqueId)
				} else {
					uniqueId = ""
				}
				uniqueId
			}
			3 -> {
				// A new main-thread Handler is built on every call.
				Handler(Looper.getMainLooper())
			}
			4 -> {
				"[isCombineVersion] is under color 15"
			}
			5 -> {
				"updateMappingStorage over"
			}
			8 -> {
				"Change the repoInfo's status failure"
			}
			10 -> {
				"os version unsupported fluid cloud"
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
