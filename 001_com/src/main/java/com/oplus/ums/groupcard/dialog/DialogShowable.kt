package com.oplus.ums.groupcard.dialog

/**
 * A dialog that can be shown.
 */
interface DialogShowable {
    fun show()
}
