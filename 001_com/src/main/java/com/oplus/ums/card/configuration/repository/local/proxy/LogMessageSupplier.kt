/*
 * Produces, on invoke, a value chosen by kind: most kinds yield a log string, but kind 1 yields a
 * new TimeoutRunnable and kind 2 an Int pixel size, so each caller must know which kind it built.
 * Every branch casts value to the type it expects and throws if given another.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.pantanal.ums.R
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.garsatia.teltavel.datamanager.listener.TimeoutRunnable
import com.garsatia.teltavel.datamanager.listener.TimingRefreshManager
import com.garsatia.teltavel.main.summary.AnimatorSummaryView
import com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.ordermapping.OrderMappingConfig
import com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.ordermapping.OrderMappingUpdater
import app.seedling.SeedlingCacheInfo

class LogMessageSupplier(val `value`: Any?, val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> "modify displayArea ${value as RawCardConfigPO}"
            // Returns the runnable itself, not text, bound to the given refresh manager.
            1 -> TimeoutRunnable(value as TimingRefreshManager)
            2 -> {
                val receiver = value as AnimatorSummaryView
                when (AnimatorSummaryView.DEFAULT_INDEX) {
                }
                // Reads the divider width dimension through the view's resources, already
                // converted to pixels.
                receiver.getResources().getDimensionPixelSize(R.dimen.animator_divider_width)
            }
            3 -> {
                val serviceResult = value as Map.Entry<*, *>
                val actionInfoList = serviceResult.value as List<SeedlingCacheInfo>
                // Only the first item of the entry's list is reported, and an empty list throws
                // here.
                val actionInfo = actionInfoList[0]
                "markActionInfoStatus entry.errorCode = ${actionInfo.weight},serviceId:${actionInfo.serviceId}"
            }
            else -> {
                // Value may be null in this branch, and the message then shows version:null.
                val cloudOrderConfig = value as OrderMappingConfig?
                when (OrderMappingUpdater) {
                }
                "checkCloudUpdate version:${cloudOrderConfig?.version}"
            }
        }
    }
}
