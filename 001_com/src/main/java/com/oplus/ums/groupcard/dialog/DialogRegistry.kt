package com.oplus.ums.groupcard.dialog

import androidx.appcompat.app.AlertDialog

/**
 * The group-card dialogs on screen, so a screen-off or home/recents broadcast can close them all.
 */
object DialogRegistry {
    val dialogs: MutableList<AlertDialog> = mutableListOf()

    fun addDialog(dialog: AlertDialog) {
        if (!dialogs.contains(dialog)) {
            dialogs.add(dialog)
        }
    }

    fun removeDialog(dialog: AlertDialog) {
        dialogs.remove(dialog)
    }

    fun dismissAll() {
        // A copy, because each dismiss removes its dialog from the list through its dismiss listener.
        dialogs.toList().forEach { it.dismiss() }
    }
}
