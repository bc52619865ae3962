/*
 * Sets the fragment's permissionRequested flag back to false whenever this dialog is dismissed,
 * whatever the cause.
 */
package com.garsatia.teltavel.main

import android.content.DialogInterface

class DialogDismissListener(
    private val fragment: TeltaVelFragment
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        // 对话框被关闭时重置权限请求状态
        fragment.permissionRequested = false
    }
}
