package com.oplus.ums.groupcard.dialog

import android.content.DialogInterface
import androidx.appcompat.app.g_2
import androidx.window.embedding.s1_2

class GuideDialogDismissListener(
    private val dialog: g_2,
    private val owner: GuideDialogWrapper,
) : DialogInterface.OnDismissListener {

    override fun onDismiss(di: DialogInterface?) {
        // Unregistering fails if the receiver was never registered; the error is only logged.
        runCatching {
            dialog.context.unregisterReceiver(owner.receiver.value)
        }.exceptionOrNull()?.let {
            s1_2.b("showGuide error: ", it, "GroupCardGuideDialogWrapper")
        }
    }
}
