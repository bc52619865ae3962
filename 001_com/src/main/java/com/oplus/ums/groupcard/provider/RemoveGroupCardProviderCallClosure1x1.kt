package com.oplus.ums.groupcard.provider

import com.oplus.ums.groupcard.dialog.SceneState
import kotlinx.coroutines.CoroutineScope

internal class RemoveGroupCardProviderCallClosure1x1 : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Refreshes the shared scene state; this closure takes nothing from the caller.
        SceneState.refresh()
    }
}
