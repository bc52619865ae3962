/*
 * Uploads one "group_card_removal" tracking event when the removal is confirmed, carrying the
 * feedback text the user chose along with the source, scheme and time.
 */
package com.oplus.ums.groupcard.provider

import android.content.Context
import com.oplus.ums.common.track.TrackUtil
import kotlinx.coroutines.CoroutineScope

/**
 * Upload when user click confirm button.
 */
internal class RemoveGroupCardProviderGetDialogFeedbackConfirmClosure1x1x1(
    private val provider: RemoveGroupCardProvider,
    private val context: Context,
    private val removeSource: Int,
    private val selection: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val removeScheme = provider.getSchemeBySettings()
        // Action "1" marks a confirm; the selection string goes out unchanged as "feedbacks", and
        // no cancel type is sent.
        TrackUtil.uploadBusinessEvent(
            context,
            "group_card_removal",
            mapOf(
                "action" to "1",
                "removeSource" to removeSource.toString(),
                "feedbacks" to selection,
                "timestamp" to System.currentTimeMillis().toString(),
                "scheme" to removeScheme.toString()
            )
        )
    }
}
