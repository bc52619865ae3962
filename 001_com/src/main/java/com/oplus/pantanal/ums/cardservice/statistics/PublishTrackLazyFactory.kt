/*
 * Supplies lazily created values by kind. Kind 0 gives a Handler on a newly started background
 * thread and kind 1 an AtomicBoolean starting at false. Kind 2 gives a feature flag read through
 * FeatureOption's context, which falls back to false on any error. Kind 11 gives a database
 * instance built for the application. A few kinds give fixed strings, and any other kind yields
 * null.
 */
package com.oplus.pantanal.ums.cardservice.statistics

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import context.AppContextHolder
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils
import com.oplus.ums.card.common.variable.FeatureOption
import com.garsatia.server.servicedecision.lifeCycleManager.db.ServiceDecisionDatabase
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import java.util.concurrent.atomic.AtomicBoolean

// Shared initializer for lazily created values; the value produced is selected by kind. (Its kinds
// 3, 5, 6, 8 and above 11, on members and classes the tree lacks, are not built: nothing creates them.)
class PublishTrackLazyFactory(@JvmField val kind: Int) : Function0<Any?> {
	override fun invoke(): Any? =
		when (kind) {
			0 ->
				{
					val handlerThread = HandlerThread("PublishConfigurationTrackHandler")
					handlerThread.start()
					Handler(handlerThread.getLooper())
				}

			1 -> AtomicBoolean(false)
			2 -> {
				val context =
					FeatureOption.context.value as Context
				var bool: Boolean
				try {
					bool = AppFeatureProviderUtils.getBoolean(context.contentResolver, "com.android.launcher_card_force_enable", false)
				} catch (e: Throwable) {
					DebugLog.error("PropertiesRepo", "isSubscribeCardForceEnable error: $e")
					bool = false
				}
				bool
			}

			4 ->
				"[isSupportM4BottomCard] start"

			7 ->
				"[receiptMessage] start."
			9 ->
				"[isPresetIntents]  actions is empty return null"
			10 -> "No Charging Mode: request within time interval"
			11 -> ServiceDecisionDatabase.factory.getInstance(AppContextHolder.getApplication())
			else -> null
		}
}
