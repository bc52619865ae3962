package com.oplus.ums.groupcard.provider

import com.oplus.ums.groupcard.dialog.DialogRegistry
import kotlinx.coroutines.CoroutineScope

internal class RemoveGroupCardProviderCallClosure1x1 : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Closes the remove dialogs on screen; this closure takes nothing from the caller.
        DialogRegistry.dismissAll()
    }
}
