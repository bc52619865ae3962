/*
 * Uploads one "group_card_removal" tracking event for a tap on the cancel button, combining the
 * removal source passed in with the scheme the provider reads when this runs.
 */
package com.oplus.ums.groupcard.provider

import android.content.Context
import com.oplus.ums.common.track.TrackUtil
import kotlinx.coroutines.CoroutineScope

/**
 * Upload when user click cancel button.
 */
internal class RemoveGroupCardProviderGetDialogFeedbackCancelClosure1x1(
    private val provider: RemoveGroupCardProvider,
    private val context: Context,
    private val removeSource: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val removeScheme = provider.getSchemeBySettings()
        // Action "0" marks a cancel, unlike "1" for a confirm; the timestamp is taken when this
        // runs, not when the dialog opened.
        TrackUtil.uploadBusinessEvent(
            context,
            "group_card_removal",
            mapOf(
                "action" to "0",
                "removeSource" to removeSource.toString(),
                // 1 means click cancel button.
                "cancelType" to "1",
                "timestamp" to System.currentTimeMillis().toString(),
                "scheme" to removeScheme.toString()
            )
        )
    }
}
