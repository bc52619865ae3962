/*
 * Captures the arguments of a receiver registration so that it can run as a suspend block inside a
 * coroutine. The coroutine scope is ignored, and every argument is passed unchanged to
 * registerReceiverSafely.
 */
package com.oplus.ums.card.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Handler
import kotlinx.coroutines.CoroutineScope

internal class ContextExtAsyncRegisterReceiverClosure(
    private val context: Context,
    private val receiver: BroadcastReceiver,
    private val filter: IntentFilter,
    private val broadcastPermission: String?,
    private val scheduler: Handler?,
    private val exported: Int?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        context.registerReceiverSafely(receiver, filter, broadcastPermission, scheduler, exported)
    }
}
