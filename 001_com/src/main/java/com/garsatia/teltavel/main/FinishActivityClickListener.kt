/*
 * A dialog button handler that dismisses the dialog and then finishes the fragment's host
 * activity.
 */
package com.garsatia.teltavel.main

import android.content.DialogInterface

class FinishActivityClickListener(
    private val fragment: TeltaVelFragment
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // 直接关闭Activity
        dialog.dismiss()
        // Nothing is finished when the fragment has no activity.
        fragment.activity?.finish()
    }
}
