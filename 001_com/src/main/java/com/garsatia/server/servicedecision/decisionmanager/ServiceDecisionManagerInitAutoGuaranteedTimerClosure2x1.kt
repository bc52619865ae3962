/*
 * When the timer fires, launches a coroutine on the govern default dispatcher that stops if the
 * manager already has a metis service; otherwise it triggers full-scene guaranteed handling where
 * metis scenes are supported, then full guaranteed handling.
 */
package com.garsatia.server.servicedecision.decisionmanager

import context.AppContextHolder
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.common.utils.MetisSceneChecker
import executor.ExecutorProvider
import java.util.TimerTask
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Timer task that triggers the guaranteed services when no metis result has been received.
 */
class ServiceDecisionManagerInitAutoGuaranteedTimerClosure2x1(
    val manager: ServiceDecisionManager,
) : TimerTask() {
    override fun run() {
        GlobalScope.launch(ExecutorProvider.governDefaultDispatcher()) {
            // Read inside the coroutine, so a service arriving before it runs still skips the
            // fallback.
            if (manager.hasReceivedMetisService) {
                return@launch
            }
            if (MetisSceneChecker.isSupported(AppContextHolder.instance.context)) {
                LogUtils2.info(
                    "ServiceDecisionManager",
                    "has not received metis scenes auto guaranteed service"
                )
                manager.doFullSceneGuaranteed()
            }
            LogUtils2.info(
                "ServiceDecisionManager",
                "has not received metis intents auto guaranteed service"
            )
            // Reached whether or not the scene branch ran, since that branch does not return.
            manager.doFullGuaranteed()
        }
    }
}
