/*
 * Shows a short toast built from the app's own toast_layout, placed at the bottom with an offset
 * taken from resources.
 */
package com.oplus.ums.groupcard.defaultservice.utils

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.oplus.pantanal.ums.R

object ToastHelper {

    @JvmStatic
    fun showToast(context: Context?, msg: String) {
        // A null context shows nothing.
        if (context == null) {
            return
        }
        val view = LayoutInflater.from(context).inflate(R.layout.toast_layout, null)

        // Throws if the inflated layout has no toast_text view.
        val toastContentView: TextView = view.findViewById<TextView>(R.id.toast_text)!!
        toastContentView.text = msg

        val toast = Toast(context)
        toast.setGravity(
            Gravity.BOTTOM,
            0,
            context.resources.getDimensionPixelOffset(R.dimen.toast_padding_bottom)
        )
        toast.duration = Toast.LENGTH_SHORT
        toast.view = view
        toast.show()
    }
}
