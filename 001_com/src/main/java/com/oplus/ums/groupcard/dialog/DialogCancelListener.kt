/*
 * Passes a dialog cancel on to the owner's parameters callback; with no callback it does nothing.
 */
package com.oplus.ums.groupcard.dialog

import android.content.DialogInterface

class DialogCancelListener(
    val owner: BaseDialogWrapper<*>,
) : DialogInterface.OnCancelListener {

    override fun onCancel(di: DialogInterface?) {
        owner.parameters.getCallback()?.onCancel()
    }
}
