/*
 * Returns one value per instance, picked on each invoke by the case index given at construction,
 * which lets an instance act as a lazy initializer; FeatureOption reads index 0 as its
 * confidential-build flag. Branches range from system property reads and a user handle to a
 * database singleton and log messages that read shared switch or blacklist state when called.
 */
package com.oplus.ums.card.common.variable

import com.oplus.ums.card.common.log.CardLogger

import android.os.Build
import androidx.window.embedding.ErrorLogHelper
import com.oplus.ums.card.common.SystemPropertiesProxy
import com.oplus.ums.card.common.proxy.UserHandleProxy
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.repository.db.ServiceGovernDatabase
import com.garsatia.server.servicedecision.decisionmanager.utils.MainSwitchHelper
import valvinex.ValviNexConfigUpdater
import java.lang.reflect.InvocationTargetException

class SystemValueSupplier(private val caseIndex: Int) : () -> Any?{

	override fun invoke(): Any? {
		return when (caseIndex) {
			0 -> {
				SystemPropertiesProxy.getBoolean("ro.version.confidential")
			}
			1 -> {
				val userId = UserHandleProxy.myUserId()
				// Building the handle for the current user id may fail; the error message is then
				// logged and null is returned.
				kotlin.runCatching {
					android.os.UserHandle.of(userId)
				}.onFailure {
					CardLogger.error("UserHandleProxy", "newInstance error: " + it.message)
				}.getOrNull()
			}
			2 -> {
				var brand: String? = Build.BRAND
				// Only an empty or missing Build.BRAND leads to the reflective read of the sub
				// brand property. The string literal is the default the property read returns, and
				// it stays the result when a caught reflection error leaves it unchanged.
				if (brand.isNullOrEmpty()) {
					// Falls back to the sub brand system property
					var value: Any = "ACME"
					try {
						LogUtils2.debug("OSUtils", "SystemProperties get: key == ro.product.brand.sub, defValue == ACME")
						val method = Class.forName("android.os.SystemProperties").getMethod("get", String::class.java, String::class.java)
						value = method.invoke(null, "ro.product.brand.sub", "ACME")
					} catch (e: IllegalAccessException) {
						ErrorLogHelper.logError("SystemProperties get IllegalAccessException: ", e.message, "OSUtils")
					} catch (e: IllegalArgumentException) {
						ErrorLogHelper.logError("SystemProperties get IllegalArgumentException: ", e.message, "OSUtils")
					} catch (e: InvocationTargetException) {
						ErrorLogHelper.logError("SystemProperties get InvocationTargetException: ", e.message, "OSUtils")
					}
					brand = value as String
				}
				brand
			}
			4 -> {
				"save cloud config to sp"
			}
			5 -> {
				"call notifyHeadsetChange"
			}
			6 -> {
				ServiceGovernDatabase.getInstance()
			}
			7 -> {
				"[getBlacklistServiceIds] mBlacklistCards: " + ValviNexConfigUpdater.blacklist
			}
			8 -> {
				"getMasterSwitchStatus ${MainSwitchHelper.mainSwitchOn}"
			}
			9 -> {
				"No Charging Mode: request Cloud Count set 0"
			}

			else -> {
				"dealWithUserEvent: metis not support multi-instance"
			}
		}
	}
}
