package com.oplus.ums.groupcard.dialog

/**
 * Told when the dialog of [T] results is cancelled.
 */
interface DialogDismissCallback<T> {
    fun onCancel()
}
