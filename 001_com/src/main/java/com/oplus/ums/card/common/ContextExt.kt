/*
 * Context extensions for registering broadcast receivers. asyncRegisterReceiver hands the work to
 * the IO coroutine scope. registerReceiverSafely picks the registerReceiver overload by platform
 * version and turns any failure into an error log.
 */
package com.oplus.ums.card.common

import com.oplus.ums.card.common.log.CardLogger

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import com.oplus.ums.card.common.coroutine.CoroutineScopes
import kotlinx.coroutines.launch

private val mainHandler = Handler(Looper.getMainLooper())

fun Context.asyncRegisterReceiver(receiver: BroadcastReceiver?, filter: IntentFilter?) {
    // A null receiver or filter makes this a silent no-op, and nothing is launched.
    if (receiver == null || filter == null) return
    // The call returns before registration happens, so a broadcast sent right after this call may
    // not reach the receiver.
    CoroutineScopes.getIoScope().launch(
        block = ContextExtAsyncRegisterReceiverClosure(
            this,
            receiver,
            filter,
            "oppo.permission.OPPO_COMPONENT_SAFE",
            null,
            null
        )
    )
}

@SuppressLint("UnspecifiedRegisterReceiverFlag")
fun Context.registerReceiverSafely(
    receiver: BroadcastReceiver,
    filter: IntentFilter,
    broadcastPermission: String?,
    requirePermission: Handler?,
    flags: Int?
) {
    // Registration uses applicationContext whatever the receiving context is. Any exception is
    // logged and not rethrown.
    runCatching {
        // Only the Android 13 and later branch passes flags. A null flags value means the receiver
        // is registered as exported.
        if (VersionUtils2.isAndroid13OrLater()) {
            applicationContext.registerReceiver(
                receiver,
                filter,
                broadcastPermission,
                requirePermission,
                flags ?: Context.RECEIVER_EXPORTED
            )
        } else {
            applicationContext.registerReceiver(
                receiver,
                filter,
                broadcastPermission,
                requirePermission
            )
        }
    }.onFailure {
        CardLogger.error(TAG, "registerReceiver error: " + it)
    }

}

private const val TAG = "ContextExt"
