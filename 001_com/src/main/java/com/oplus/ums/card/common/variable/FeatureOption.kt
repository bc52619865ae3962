package com.oplus.ums.card.common.variable

import android.content.ContentProviderClient
import android.content.Context
import android.os.Bundle
import android.telephony.TelephonyManager
import androidx.window.embedding.SchedulerTaskSupplier
import com.oplus.garsatia.ums.cardservice.domain.DomainValueProvider
import com.oplus.garsatia.ums.cardservice.valueobject.cachemanager.CardLazyValueSupplier
import com.oplus.pantanal.ums.cardservice.valueobject.cachemanager.ServiceInfoLambda
import com.oplus.os.OplusBuild
import com.oplus.ums.card.common.AppWidgetPermissionBelowOS12
import com.oplus.ums.card.common.SystemFeatureUtil
import com.oplus.ums.card.common.SystemPropertiesProxy
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.proxy.UserHandleProxy
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Holds lazily built values, each made by a supplier chosen by an index; nothing is computed until
 * its value is first read.
 */
object FeatureOption : KoinComponent{

	@JvmField
	val context: Lazy<Context> = inject()

	/** India region: the vendor region mark says IN. */
	@JvmField
	val featureFlagC = lazy { SystemPropertiesProxy.getString("ro.vendor.oplus.regionmark").equals("IN", ignoreCase = true) }

	/** The launcher supports dragging cards globally. */
	@JvmField
	val featureFlagG = lazy(CardLazyValueSupplier(1))

	/** A launcher can set the app widget permission. */
	@JvmField
	val featureFlagH = lazy(ServiceInfoLambda(2))

	/** Seedling cards are turned off by the launcher's feature. */
	@JvmField
	val featureFlagK = lazy(SchedulerTaskSupplier(2))

	/** App freezing is supported by the package manager. */
	@JvmField
	val featureFlagM = lazy(DomainValueProvider(1))

	/** The build is a confidential one. */
	@JvmField
	val featureFlagN = lazy { SystemValueSupplier(0)() as Boolean }

	/** The launcher forces group cards on (its app feature); false where the feature can't be read. */
	@JvmField
	val featureFlagQ = lazy { PropertyValueSupplier(0)() as Boolean }

	/** OS 16 and later (the vendor SDK version 38 on), where seedling cards are published under the anycard path. */
	val isOsVersion16Q3: Boolean
		get() = OplusBuild.VERSION.SDK_VERSION >= 38

	/**
	 * The group card (type 222220070) is hidden where the launcher's seedling container is off: for a
	 * user other than the main one, or with the feature that turns it off, unless group cards are forced on.
	 */
	@JvmField
	val isElementHidden = lazy {
		!UserHandleProxy.isMainUser() || (!featureFlagQ.value && SystemFeatureUtil.hasFeature(context.value,
			SystemFeatureUtil.FeatureType.APP, "oplus.software.launcher_assistantscreen.disable_seedling_container"))
	}

	/** Quick-app cards keep display area 2; nothing in the program turns this on. */
	val keepRpkDisplayArea: Boolean
		get() = false

	/**
	 * Casts the lazy result to Boolean, so the supplier at that index must return a Boolean or the
	 * read throws.
	 */
	val isFeatureFlagC: Boolean
		get() = featureFlagC.value as Boolean


	val isFeatureFlagK: Boolean
		get() = featureFlagK.value as Boolean

	val isAppFreezeSupported: Boolean
		get() = featureFlagM.value as Boolean

	/** Confidential cards are hidden on a confidential build. */
	val hideConfidentialCard: Boolean
		get() = featureFlagN.value

	val isConfidential: Boolean
		get() = featureFlagN.value

	/** The modem supports 5G (NR); false where the radio can't be asked. */
	val isSupport5G: Boolean
		get() = runCatching {
			val telephony = context.value.getSystemService(TelephonyManager::class.java)
			telephony!!.supportedRadioAccessFamily and TelephonyManager.NETWORK_TYPE_BITMASK_NR != 0L
		}.getOrDefault(false)

	/** The customized ROM type: 1 on an operator (CMCC) build, which has the CMCC messaging feature, else 0. */
	val featureFlagT = lazy(FeatureValueSupplier(0))

	val customizeRomType: Int
		get() = if (featureFlagT.value == true) 1 else 0

	/** The export-region service: the vendor region mark names a region other than CN. */
	fun isFeatureESAService(): Boolean =
		SystemPropertiesProxy.getString("ro.vendor.oplus.regionmark").let { it.isNotEmpty() && !it.equals("CN", ignoreCase = true) }

	/** Logs the feature flags that decide which cards are offered. */
	fun printLog() {
		CardLogger.info(
			"FeatureOption",
			"isIndiaRegion: ${featureFlagC.value}, isSeedlingCardDisabled: ${featureFlagK.value}, " +
				"isAppFreezeSupported: ${featureFlagM.value}, isConfidential: ${featureFlagN.value}"
		)
	}


	/**
	 * Asks the badge provider once for the app widget permission and caches the answer
	 * in AppWidgetPermissionBelowOS12 (1 granted, 2 denied).
	 */
	fun hasAppWidgetPermission(): Boolean {
		// When this flag is true the permission counts as granted and the provider is never asked.
		if (featureFlagG.value as Boolean) {
			return true
		}
		if (featureFlagH.value as Boolean) {
			val state = AppWidgetPermissionBelowOS12.sCount
			// A cached state of 1 or 2 means the provider was already asked; 0 means not yet.
			if (state > 0) {
				return state == 1
			}

			var client: ContentProviderClient? = null
			var bundle: Bundle? = null
			try {
				// May return null when no provider with that authority exists; the safe calls then
				// leave bundle null, which counts as denied.
				client = AppWidgetPermissionBelowOS12.contextLazy.contentResolver.acquireUnstableContentProviderClient("com.android.badge")
				bundle = client?.call("setAppwidgetPermission", AppWidgetPermissionBelowOS12.contextLazy.packageName, Bundle())
				CardLogger.debug("AppWidgetPermissionBelowOS12", "setAppwidgetPermission = $bundle")
			} catch (e: Exception) {
				CardLogger.error("AppWidgetPermissionBelowOS12", "setAppwidgetPermissionByProvider: " + e.message)
			} finally {
				// Closes the client even when the call throws, so the provider connection is not
				// kept open.
				client?.close()
			}

			// Any failure, null bundle or missing key caches 2, so a denial is never retried while
			// the cached value lasts.
			AppWidgetPermissionBelowOS12.sCount = if (bundle != null && bundle.getBoolean("grantAppwidgetPermission")) 1 else 2
			return if (AppWidgetPermissionBelowOS12.sCount == 1) {
				true
			} else {
				false
			}
		}
		// Reached only when both flags are false; nothing is cached in that case.
		return false
	}
}
