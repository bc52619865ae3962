/*
 * On dismiss, removes the dialog from DialogRegistry and unregisters the owner's receiver under
 * the same check that show() used when registering it.
 */
package com.oplus.ums.groupcard.dialog

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

class DialogDismissListener(
    private val dialog: AlertDialog,
    private val owner: BaseDialogWrapper<*>,
) : DialogInterface.OnDismissListener {

    override fun onDismiss(di: DialogInterface?) {
        DialogRegistry.removeDialog(dialog)
        if (owner.parameters.shouldRegisterReceiver()) {
            owner.parameters.getContext().unregisterReceiver(owner.receiver.value)
        }
    }
}
