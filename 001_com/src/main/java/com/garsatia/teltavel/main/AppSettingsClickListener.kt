/*
 * A dialog button handler that opens the system app-details settings screen for this app's own
 * package through the fragment's launcher, then dismisses the dialog.
 */
package com.garsatia.teltavel.main

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings

class AppSettingsClickListener(
    private val fragment: TeltaVelFragment,
    private val context: Context
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // 打开应用详情设置页
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", context.packageName, null)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // When newsSettingLauncher is null no screen opens, but the dialog is still dismissed.
        fragment.newsSettingLauncher?.launch(intent)
        dialog.dismiss()
    }
}
