package com.oplus.ums.card.common.variable

import android.content.ContentProviderClient
import android.content.Context
import android.os.Bundle
import androidx.window.embedding.p_2
import androidx.window.embedding.q_2
import androidx.window.embedding.r_2
import androidx.window.embedding.u_2
import androidx.window.embedding.v_2
import androidx.window.embedding.w_2
import com.oplus.garsatia.ums.cardservice.domain.DomainValueProvider
import com.oplus.pantanal.ums.cardservice.statistics.CardTrackLazyFactory
import com.oplus.pantanal.ums.cardservice.statistics.PublishTrackLazyFactory
import com.oplus.garsatia.ums.cardservice.valueobject.cachemanager.CardLazyValueSupplier
import com.oplus.pantanal.ums.cardservice.valueobject.cachemanager.ServiceInfoLambda
import com.oplus.ums.card.common.AppWidgetPermissionBelowOS12
import com.oplus.ums.card.common.CommonLazyValueSupplier
import com.oplus.ums.card.common.log.CardLogger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Holds lazily built values, each made by a supplier chosen by an index; nothing is computed until
 * its value is first read.
 */
object FeatureOption : KoinComponent{

	@JvmField
	val context: Lazy<Context> = inject()

	@JvmField
	val featureFlagB = lazy(OptionValueSupplier(0))

	@JvmField
	val featureFlagC = lazy(FlagValueSupplier(0))

	@JvmField
	val featureFlagD = lazy(p_2(2))

	@JvmField
	val featureFlagE = lazy(q_2(2))

	@JvmField
	val featureFlagF = lazy(r_2(2))

	@JvmField
	val featureFlagG = lazy(CardLazyValueSupplier(1))

	@JvmField
	val featureFlagH = lazy(ServiceInfoLambda(2))

	@JvmField
	val featureFlagI = lazy(u_2(3))

	@JvmField
	val featureFlagJ = lazy(v_2(3))

	@JvmField
	val featureFlagK = lazy(w_2(2))

	@JvmField
	val featureFlagL = lazy(CommonLazyValueSupplier(1))

	@JvmField
	val featureFlagM = lazy(DomainValueProvider(1))

	@JvmField
	val featureFlagN = lazy(SystemValueSupplier(0))

	@JvmField
	val featureFlagO = lazy(CardTrackLazyFactory(1))

	@JvmField
	val featureFlagP = lazy(PublishTrackLazyFactory(2))

	@JvmField
	val featureFlagQ = lazy(PropertyValueSupplier(0))

	@JvmField
	val featureFlagT = lazy(FeatureValueSupplier(0))

	/**
	 * Casts the lazy result to Boolean, so the supplier at that index must return a Boolean or the
	 * read throws.
	 */
	val isFeatureFlagC: Boolean
		get() = featureFlagC.value as Boolean


	val isFeatureFlagK: Boolean
		get() = featureFlagK.value as Boolean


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
				client = AppWidgetPermissionBelowOS12.contextLazy.value.contentResolver.acquireUnstableContentProviderClient("com.android.badge")
				bundle = client?.call("setAppwidgetPermission", AppWidgetPermissionBelowOS12.contextLazy.value.packageName, Bundle())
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
