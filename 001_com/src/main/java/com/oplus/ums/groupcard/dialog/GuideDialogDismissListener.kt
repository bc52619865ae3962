/*
 * When a guide dialog is dismissed, unregisters the owner's receiver from the dialog's context;
 * any failure, such as a receiver that was never registered, is logged instead of thrown.
 */
package com.oplus.ums.groupcard.dialog

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.oplus.ums.common.logger.LogUtils2

class GuideDialogDismissListener(
    private val dialog: AlertDialog,
    private val owner: GuideDialogWrapper,
) : DialogInterface.OnDismissListener {

    override fun onDismiss(di: DialogInterface?) {
        runCatching {
            dialog.context.unregisterReceiver(owner.receiver.value)
        }.exceptionOrNull()?.let {
            LogUtils2.e("GroupCardGuideDialogWrapper", "showGuide error: $it")
        }
    }
}
