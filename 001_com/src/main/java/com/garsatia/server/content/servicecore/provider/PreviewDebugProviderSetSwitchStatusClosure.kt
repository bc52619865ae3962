/*
 * Resets preview state and rescans: on the PreviewManager singleton it calls clear,
 * notifyResultChange and cancel in that order, then runs Scanner.scanAll; the scope is unused.
 */
package com.garsatia.server.content.servicecore.provider

import com.garsatia.server.content.scan.Scanner
import com.garsatia.server.content.servicecore.utils.PreviewManager
import kotlinx.coroutines.CoroutineScope

internal class PreviewDebugProviderSetSwitchStatusClosure : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        PreviewManager.getInstance().clear()

        PreviewManager.getInstance().notifyResultChange()

        PreviewManager.getInstance().cancel()

        Scanner.scanAll()
    }
}
