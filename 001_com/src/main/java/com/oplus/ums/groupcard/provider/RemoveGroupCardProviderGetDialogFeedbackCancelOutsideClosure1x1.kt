/*
 * Uploads one "group_card_removal" tracking event when the dialog is dismissed by a tap outside
 * it, with the same fields as the cancel-button event except the cancel type.
 */
package com.oplus.ums.groupcard.provider

import android.content.Context
import com.oplus.ums.common.track.TrackUtil
import kotlinx.coroutines.CoroutineScope

/**
 * Upload when user click outside of the dialog.
 */
internal class RemoveGroupCardProviderGetDialogFeedbackCancelOutsideClosure1x1(
    private val provider: RemoveGroupCardProvider,
    private val context: Context,
    private val removeSource: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The scheme is read again on each run, so a settings change between dialogs shows up in
        // the event.
        val removeScheme = provider.getSchemeBySettings()
        TrackUtil.uploadBusinessEvent(
            context,
            "group_card_removal",
            mapOf(
                "action" to "0",
                "removeSource" to removeSource.toString(),
                // 2 means click outside of dialog.
                "cancelType" to "2",
                "timestamp" to System.currentTimeMillis().toString(),
                "scheme" to removeScheme.toString()
            )
        )
    }
}
