package com.oplus.pantanal.ums.cardservice.statistics

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import context.AppContextHolder
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils
import com.oplus.ums.card.common.variable.FeatureOption
import com.oplus.ums.common.utils.AnimKeyframe
import com.garsatia.server.content.servicecore.provider.ExternalProvider
import com.garsatia.server.decision.result.DecisionStoreHelper
import com.garsatia.server.repository.db.ServiceGovernDatabase
import com.garsatia.server.servicedecision.lifeCycleManager.db.ServiceDecisionDatabase
import logging.ThrowableLogger
import java.util.concurrent.atomic.AtomicBoolean

// Shared initializer for lazily created values; the value produced is selected by kind.
class PublishTrackLazyFactory(@JvmField val kind: Int) : Function0<Any?> {
	override fun invoke(): Any? =
		when (kind) {
			0 ->
				{
					// Kind 0 provides the Handler that delays publish-configuration uploads; its
					// thread is never quit.
					val handlerThread = HandlerThread("PublishConfigurationTrackHandler")
					handlerThread.start()
					Handler(handlerThread.getLooper())
				}

			1 -> AtomicBoolean(false)
			2 -> {
				val context =
					FeatureOption.context.value as Context
				var bool: Boolean
				// Any failure reading the flag is logged and treated as disabled.
				try {
					bool = AppFeatureProviderUtils.b(context.contentResolver, "com.android.launcher_card_force_enable", false)
				} catch (e: Throwable) {
					ThrowableLogger.logThrowable("isSubscribeCardForceEnable error: ", e, "PropertiesRepo")
					bool = false
				}
				bool
			}

			3 ->
				AnimKeyframe.getKeyframeValue()
			4 ->
				"[isSupportM4BottomCard] start"

			// Clears the point-to-point decision results before refreshing, so stale entries do
			// not survive the refresh.
			5 -> {
				DecisionStoreHelper.clearP2pDecisionResult(DecisionStoreHelper)
				DecisionStoreHelper.refreshDecisionResult()
				Unit
			}
			6 ->
				ExternalProvider.Companion.updateNordeViaNotifyMessage()
			7 ->
				"[receiptMessage] start."
			8 ->
				ServiceGovernDatabase.HELPER.getDecisionResultDao()
			9 ->
				"[isPresetIntents]  actions is empty return null"
			10 -> "No Charging Mode: request within time interval"
			else ->
				ServiceDecisionDatabase.Companion.create(AppContextHolder.instance.getContext())
		}
}
