/*
 * Routes a dialog's back key to the edit fragment, acting on key release.
 */
package com.oplus.ums.groupcard.defaultservice.activity

import android.content.DialogInterface
import android.view.KeyEvent

/**
 * 返回键处理
 */
class BackKeyListener(private val fragment: EditDefaultCardFragment) :
    DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            when (event.action) {
                KeyEvent.ACTION_UP -> {
                    fragment.handleBackPress()
                }
            }
            // Down and up are both consumed, so the dialog's own back handling never runs.
            return true
        }
        return false
    }
}
