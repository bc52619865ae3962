/*
 * Acts as a lazily evaluated supplier whose state code selects how payload is read. Most states
 * build a log message string from the payload. States 0 and 5 perform an action and return Unit.
 * For example, state 4 with a package name yields the handlePackageRemoved message.
 */
package com.oplus.pantanal.ums.cardservice

import android.content.Context
import com.oplus.pantanal.ums.aiflow.databinding.AiFlowBinding
import com.oplus.garsatia.ums.cardservice.domain.CardServiceImpl
import com.oplus.ums.card.common.StringMaskUtils
import com.oplus.ums.card.common.observer.PackageChangeEvent
import com.oplus.ums.card.configuration.data.entity.MergeResponse
import com.garsatia.server.content.discover.discover.QueryInfo
import com.garsatia.server.decision.manager.DecisionEvent
import com.garsatia.server.servicedecision.decisionmanager.config.presetintents.PresetIntentsConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.log.AppLogger

class LogMessageSupplier(val payload: Any?, val state: Int) : () -> Any? {
    override fun invoke(): Any? {
        // Each branch casts payload to a fixed type, and a wrong type throws. States 2, 3 and 9
        // use nullable casts and accept null. The other states fail on a null payload.
        return when (state) {
            0 -> {
                val context = payload as Context
                // The coroutine is only launched on the main dispatcher, and invoke returns Unit
                // without waiting for it.
                CoroutineScope(Dispatchers.Main).launch(
                    block = CardServicePluginManagerStartDatabaseMigrationClosure1x1(context)
                )
                Unit
            }
            1 -> {
                val cardService = payload as CardServiceImpl
                "scanned_notify_ notifySuspendActionsChange suspendingActions size is ${cardService.pendingActions.size}"
            }
            2 -> {
                val lastResponse = payload as MergeResponse?
                "retryRequestImpl in, lastResponse: ${lastResponse?.getLogInfo()}"
            }
            3 -> {
                "subscribePackageChangeObservable: ${payload as PackageChangeEvent?}"
            }
            4 -> {
                val packageName = payload as String
                "handlePackageRemoved(${StringMaskUtils.trimOrNull(packageName)}), no need re-scan"
            }
            5 -> {
                val binding = payload as AiFlowBinding
                AppLogger.d("ShowOperationHelper", "showOperationAllBg onAnimationEnd")
                // Setting null removes the root view's background once the animation ends.
                binding.root.setBackground(null)
                Unit
            }
            6 -> {
                val request = payload as QueryInfo
                "request: $request had no serviceInfo cache, change to invalid!"
            }
            8 -> {
                val event = payload as DecisionEvent
                "extInfo : ${event.extInfo}"
            }
            9 -> {
                val intentsConfig = payload as PresetIntentsConfig?
                val version = intentsConfig?.version
                val size = intentsConfig?.intentList?.size
                "onFileUpdated version : $version, size : $size"
            }
            else -> {
                val error = payload as Throwable
                "[dealWithRemoveOrderView]  error:${error.message}"
            }
        }
    }
}
