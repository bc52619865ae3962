/*
 * Shows a short toast whose text is picked by the result code passed in.
 */
package com.oplus.ums.groupcard.provider

import android.content.Context
import android.widget.Toast
import com.oplus.pantanal.ums.R
import kotlinx.coroutines.CoroutineScope

internal class RemoveGroupCardProviderSendResultToEntranceClosure1x1x2(
    private val context: Context,
    private val result: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Result 4 picks the uninstall-failed string and every other value picks the retry string,
        // so for example 0 and 5 both give the retry message.
        Toast.makeText(
            context,
            if (result == 4) {
                R.string.group_card_uninstall_failed
            } else {
                R.string.group_card_remove_toast_retry
            },
            Toast.LENGTH_SHORT
        ).show()
    }
}
