package com.oplus.shortcuts.player.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

/** Short toasts of the news player, shown on the main thread whichever thread asks. */
object ToastUtils {

    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun showToast(resId: Int, context: Context) {
        mainHandler.post { Toast.makeText(context, resId, Toast.LENGTH_SHORT).show() }
    }
}
