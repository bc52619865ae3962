/*
 * Handles the restore-weather dialog's buttons: only the positive button opens the default card
 * settings through the fragment and then closes its edit panel. Any button, that one included,
 * dismisses the dialog afterwards.
 */
package com.oplus.ums.groupcard.defaultservice.activity

import android.content.Context
import android.content.DialogInterface
import com.oplus.ums.common.logger.LogUtils2

private const val TAG = "EditDefaultCardFragment"

class RestoreWeatherDialogListener(
    private val fragment: EditDefaultCardFragment,
    private val context: Context
): DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        LogUtils2.d(TAG, "showRestoreWeatherDialog: chick which = $which")
        if (which == DialogInterface.BUTTON_POSITIVE) {
            LogUtils2.d(TAG, "Positive button clicked")
            fragment.startDefaultCardSetting(context)
            fragment.dismissPanel(false)
        }
        dialog.dismiss()
    }
}
