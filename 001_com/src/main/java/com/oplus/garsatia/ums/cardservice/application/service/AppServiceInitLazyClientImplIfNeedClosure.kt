/*
 * Suspend function object that runs AppService's client initialisation for running processes on
 * the held instance each time it is invoked; the scope argument is not used.
 */
package com.oplus.garsatia.ums.cardservice.application.service

import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.pantanal.ums.cardservice.application.service.AppService
import kotlinx.coroutines.CoroutineScope

internal class AppServiceInitLazyClientImplIfNeedClosure(
    private val instance: AppService,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            AppService.initClientsForRunningProcesses(instance)
        } catch (error: Throwable) {
            // Any Throwable is only logged here, so invoke always completes normally.
            DebugLog.d("AppService", "initLazyClientImplIfNeed error:$error")
        }
    }
}
