package com.oplus.shortcuts.common.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.oplus.shortcuts.common.log.Logger3

/** Opens the news pages of the shortcuts app. */
object AppUtils2 {
    /** Views [uri]; outside an activity in a new task. A page that can't be opened is only logged. */
    fun openUri(context: Context, uri: Uri) {
        runCatching {
            val intent = Intent(Intent.ACTION_VIEW, uri)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }.onFailure {
            Logger3.e("AppUtils", "openUri $uri error: $it")
        }
    }
}
