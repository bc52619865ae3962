/*
 * Shows the card-removal dialog and records that it was shown. The source and reply Messenger are
 * read from extras, the provider builds the dialog, and after showing it a tracking event is sent
 * with the source, the current time and the provider's settings scheme.
 */
package com.oplus.ums.groupcard.provider

import android.content.Context
import android.os.Bundle
import android.os.Messenger
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.track.TrackUtil
import com.oplus.ums.groupcard.dialog.DialogRegistry
import kotlinx.coroutines.CoroutineScope

internal class RemoveGroupCardProviderShowRemoveDialogClosure(
    private val extras: Bundle?,
    private val provider: RemoveGroupCardProvider,
    private val context: Context,
    private val scope: CoroutineScope
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // Only one removal dialog may be visible at a time.
        if (DialogRegistry.dialogs.any { it.isShowing }) {
            return
        }
        // Missing extras or a missing key both give -1.
        val source = extras?.getInt("removeSource", -1) ?: -1
        val resultReceiver = extras?.getParcelable<Messenger>("messenger")
        LogUtils2.logI("RemoveGroupCardProvider", "showRemoveDialog showRemoveSource:$source, resultReceiver: $resultReceiver")
        // Without a Messenger no dialog is built or shown, yet the tracking event below is still
        // sent.
        val dialog = resultReceiver?.let { provider.getDialog(context, source, it, scope) }
        dialog?.show()
        val anchor = provider.getSchemeBySettings()
        TrackUtil.trackBusinessEvent(
            context,
            "group_card_removal_show",
            mapOf(
                "removeSource" to source.toString(),
                "timestamp" to System.currentTimeMillis().toString(),
                "scheme" to anchor.toString()
            )
        )
    }
}
