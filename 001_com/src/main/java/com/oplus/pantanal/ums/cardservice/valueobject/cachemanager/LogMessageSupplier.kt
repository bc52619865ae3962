package com.oplus.pantanal.ums.cardservice.valueobject.cachemanager

import app.AbsResolveTask
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.pantanal.ums.cardservice.valueobject.policy.UiDataChannelPolicy
import com.oplus.ums.dynamic.card.AppCardWidgetProvider
import com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.ordermapping.OrderMappingConfig

/**
 * Lazily builds a value (mostly log messages) for the given [mode]. Modes 3 (a handler getter that
 * RemoveGroupCardProvider doesn't hold) and 5 (a database helper that SafeServiceSwitchDao doesn't
 * hold) reach members that exist nowhere, and nothing creates them: they are not built.
 */
class LogMessageSupplier(@JvmField val target: Any?, @JvmField val mode: Int) : Function0<Any?> {

    /**
     * The value is built only when invoked, so concatenation or lookup cost is paid only if the
     * caller actually asks for it. The target is cast per mode.
     */
    override fun invoke(): Any? {
        when (mode) {
            0 -> {
                val cardIdentify = target as CardIdentify
                return "getCache: cardIdentify = " + cardIdentify
            }
            1 -> {
                val policy = target as UiDataChannelPolicy
                return "delayUnObserveCallback, delayDisposeMap:" + policy.pendingUnobserves + "."
            }
            // Mode 2 returns a delegated result rather than a message string.
            2 -> return AppCardWidgetProvider.runShow(target as SeedlingCard)
            4 -> {
                val task = target as AbsResolveTask
                return "checkAllUpkFinished. mNeedRetryFailedCount: " + task.failureCount + "."
            }
            6 -> {
                val e = target as Throwable
                // A throwable without a message is concatenated as "null".
                return "checkLocalConfig failure out. error info : " + e.message
            }
            else -> {
                // Every other mode, including negative values and anything above 6, lands here.
                // The target must then be an OrderMappingConfig.
                val config = target as OrderMappingConfig
                return "update config version: " + config.version + ", mapping: " + config.mapping
            }
        }
    }
}
