/*
 * Asks the launcher's favorites content provider to remove the card, passes the raw reply on to
 * the optional Messenger, and reads the reply's "isRemoved" flag as success. Any exception during
 * the call is logged and counts as failure. On success, a resultCode of 4 also records the
 * uninstall state on the provider. On failure, a follow-up block is launched on the main thread
 * with the same context and resultCode.
 */
package com.oplus.ums.groupcard.provider

import android.content.Context
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.groupcard.uninstall.GroupCardUninstallUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Asks the launcher to remove the card and forwards the launcher's reply to [resultReceiver].
 */
internal class RemoveGroupCardProviderSendResultToEntranceClosure1x1(
    private val resultCode: Int,
    private val provider: RemoveGroupCardProvider,
    private val context: Context,
    private val result: Bundle,
    private val resultReceiver: Messenger?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A missing provider client yields false, and a thrown call error is caught and also
        // yields false, so nothing propagates to the caller.
        val succeed = runCatching {
            context.contentResolver.acquireUnstableContentProviderClient("com.android.launcher.OplusFavoritesProvider")?.use {
                val bundle = it.call("requestRemoveBreenoUsCard", null, result)
                // The reply goes out before success is judged, so the receiver gets it whether or
                // not removal happened, even when the bundle is null.
                resultReceiver?.send(Message.obtain().apply { data = bundle })
                // A null reply or a missing key both count as not removed.
                bundle?.getBoolean("isRemoved", false) ?: false
            } ?: false
        }.onFailure {
            LogUtils2.e("RemoveGroupCardProvider", "call error: $it")
        }.getOrDefault(false)
        LogUtils2.logI("RemoveGroupCardProvider", "sendResultToEntrance result:$resultCode, success: $succeed")
        if (succeed) {
            // Success with any other resultCode changes no state.
            if (resultCode == 4) {
                provider.setUninstallStatusResult = GroupCardUninstallUtils.setUninstallState(
                    provider.context,
                    Bundle().apply {
                        putInt("from_source", 1)
                        putInt("uninstall_state", 1)
                    }
                )
            }
        } else {
            // This is a new scope rather than the caller's, so the follow-up is not cancelled
            // along with the caller.
            CoroutineScope(Dispatchers.Main).launch(
                block = RemoveGroupCardProviderSendResultToEntranceClosure1x1x2(context, resultCode)
            )
        }
    }
}
