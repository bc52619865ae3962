/*
 * Supplies the first value for a lazy holder according to kind: kind 0 gives a Handler on a newly
 * started background thread, kind 1 a feature flag with false as default, kind 3 the device model,
 * kind 4 an empty copy-on-write list, kind 5 a fixed list of six Long values, and the remaining
 * kinds fixed strings.
 */
package com.oplus.pantanal.ums.cardservice.statistics

import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils
import com.oplus.ums.card.common.Injector
import java.util.concurrent.CopyOnWriteArrayList

// Shared initializer for lazily created values; the value produced is selected by kind.
class CardTrackLazyFactory(@JvmField val kind: Int) : Function0<Any?> {
	override fun invoke(): Any =
		when (kind) {
			0 ->
				{
					val handlerThread = HandlerThread("CardChannelTrackHandler")
					// The thread must be started before getLooper is called, because getLooper
					// returns null for a thread that has not started.
					handlerThread.start()
					Handler(handlerThread.getLooper())
				}

			// Reads through Injector.context, so that context must be set before this kind is
			// evaluated.
			1 ->
				java.lang.Boolean.valueOf(
					AppFeatureProviderUtils.getBoolean(
						Injector.context.contentResolver,
						"com.oplus.pantanal.ums.is_support_group_card",
						false,
					),
				)

			2 -> "from subscribeConfigureChange"
			3 ->
				Build.MODEL

			4 -> CopyOnWriteArrayList<Any?>()
			5 ->
				listOf(12121001L, 12131002L, 12111002L, 12111001L, 13151001L, 20111017L)
			6 -> "checkLocalConfig in..."
			else -> "No Charging Mode: request exceeds the cloud threshold"
		}
}
