/*
 * Like the other case-indexed suppliers, each instance returns the value picked by its constructor
 * index on every invoke, for use as a lazy initializer; FeatureOption uses index 0 for its forced
 * group-card flag. Most branches only build log messages, some of them reading shared state such
 * as OCSCache or DeviceSupportUtil when called.
 */
package com.oplus.ums.card.common.variable

import com.oplus.ums.card.common.log.CardLogger

import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils
import com.oplus.ums.card.middle.ocs.OCSCache
import com.garsatia.server.common.utils.DeviceSupportUtil

class PropertyValueSupplier(private val caseIndex: Int) : () -> Any?{

	override fun invoke(): Any? {
		return when (caseIndex) {
			0 -> {
				val context = FeatureOption.context.value
				// The launcher feature is read with false as its default, and a thrown error is
				// logged and also yields false.
				kotlin.runCatching {
					AppFeatureProviderUtils.getBoolean(context.contentResolver, "com.android.launcher_group_card_force_enable", false)
				}.getOrElse {
					CardLogger.error("PropertiesRepo", "isGroupCardForceEnable error: " + it)
					false
				}
			}
			1 -> {
				Uri.Builder().scheme("content").authority("com.oplus.garsatia.ums.statictis").path("notify_card").build()
			}
			2 -> {
				"loadPrefData, ret: " + OCSCache.cacheTimestamps
			}
			4 -> {
				val handlerThread = HandlerThread("Persistent-IO-handler")
				// The thread must be started before its looper is read, and each call starts
				// another thread.
				handlerThread.start()
				Handler(handlerThread.looper)
			}
			5 -> {
				"[isSupportM4BottomCard] isObtainFromMetisFinished:${DeviceSupportUtil.isObtainFromMetisFinished.get()}, isMetisSupportM4BottomCard:${DeviceSupportUtil.isMetisSupportM4BottomCard}" +
						";\n isObtainFromSceneServiceFinished:${DeviceSupportUtil.isObtainFromSceneServiceFinished.get()}, " +
						"isSceneServiceSupportM4BottomCard:${DeviceSupportUtil.isSceneServiceSupportM4BottomCard},\n " +
						"lastSupportStatus:${DeviceSupportUtil.lastSupportStatus}"
			}
			6 -> {
				"updateMappingStorage in"
			}
			7 -> {
				storage.ApkInfoManager.getInstance()
			}
			8 -> {
				"checkLocalConfig success out."
			}

			else -> {
				"updateConfig start"
			}
		}
	}
}
