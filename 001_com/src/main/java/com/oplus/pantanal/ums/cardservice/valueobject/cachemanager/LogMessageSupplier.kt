package com.oplus.pantanal.ums.cardservice.valueobject.cachemanager

import app.AbsResolveTask
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.pantanal.ums.cardservice.valueobject.policy.UiDataChannelPolicy
import com.oplus.ums.dynamic.card.AppCardWidgetProvider
import com.oplus.ums.groupcard.provider.RemoveGroupCardProvider
import com.garsatia.server.repository.db.service_govern_db.dao.ServiceSwitchDaoImpl2
import com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.ordermapping.OrderMappingConfig

/** Lazily builds a value (mostly log messages) for the given [mode]. */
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
                return "delayUnObserveCallback, delayDisposeMap:" + policy.delayDisposeMap + "."
            }
            // Modes 2, 3 and 5 return a delegated result rather than a message string.
            2 -> return AppCardWidgetProvider.runShow(target as SeedlingCard)
            3 -> return RemoveGroupCardProvider.getHandlerFor(target as RemoveGroupCardProvider)
            4 -> {
                val task = target as AbsResolveTask
                return "checkAllUpkFinished. mNeedRetryFailedCount: " + task.mNeedRetryFailedCount + "."
            }
            5 -> {
                val dao = target as ServiceSwitchDaoImpl2
                return dao.getDbHelper().getWriteDB()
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
