/*
 * Shows a short text message as an overlay view added directly through WindowManager at the bottom
 * center of the screen. Each show call runs on the main dispatcher and first calls dismissToast.
 * It then stores the new WindowManager, view and delayed runnable in the shared fields, and posts
 * that runnable on the view with a 2-second delay. dismissToast cancels the pending runnable,
 * removes the view and clears the fields, and does nothing when no view is showing.
 */
package com.oplus.shortcuts.news

import android.content.Context
import android.graphics.PixelFormat
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.annotation.StringRes
import com.garberex.appcompat.textview.COUITextView
import com.oplus.pantanal.ums.R
import com.oplus.shortcuts.common.coroutine.CommonCoroutine
import com.oplus.shortcuts.common.log.Logger3
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object NoIconToast {
    /**
     * These fields are non-null only while a view is attached, and the show coroutines replace
     * them together.
     */
    private var windowManager: WindowManager? = null
    private var toastView: View? = null
    /**
     * Holds the callback currently posted on toastView, so dismissToast can cancel it before the
     * view is removed.
     */
    private var pendingRunnable: Runnable? = null

    private val timeOutRunnable : ()-> Unit =  {
        dismissToast()
    }

    private fun createToastParams(context: Context): WindowManager.LayoutParams {
        return WindowManager.LayoutParams().apply {
            // An application overlay window can appear above other apps' windows, which needs the
            // draw-over-other-apps permission.
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY

            // The window is not focusable, so key input keeps going to the window below it.
            flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE

            format = PixelFormat.TRANSLUCENT          // 背景透明

            // 宽高
            width = WindowManager.LayoutParams.WRAP_CONTENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            // 底部居中
            gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            // Converts 64 dp to pixels; at a display density of 3.0 this gives 192 px.
            val navBarHeight =
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 64f,
                    context.resources.displayMetrics
                ).toInt()
            val screenHeight = context.resources.displayMetrics.heightPixels
            // With bottom gravity, y is the distance from the bottom edge. A screen 2400 px tall
            // gives y = 192. Screens of 2000 px or less use the fixed 64 dp offset instead.
            if (screenHeight > 2000) {
                y = (screenHeight * 0.08).toInt()
            } else {
                y = navBarHeight
            }
            // 系统动画（强制）
            windowAnimations = android.R.style.Animation_Toast
        }
    }
    @JvmStatic
    fun dismissToast() {
        pendingRunnable?.let { toastView?.removeCallbacks(it) }
        pendingRunnable = null
        // removeView runs only when a view exists, so calling dismissToast twice does not remove a
        // view twice.
        toastView?.let { windowManager?.removeView(it) }
        // Removes only the pending callback registered under timeOutRunnable; the runnable posted
        // by the show methods is a separate object, cancelled above through pendingRunnable.
        toastView?.removeCallbacks(timeOutRunnable)
        toastView = null
        windowManager = null
    }

    /**
     * 系统 WindowManager 自定义 Toast
     * 不受 App 退到后台限制
     */
    @JvmStatic
    fun showShortToastRes(
        @StringRes messageId: Int,
        context: Context
    ){
        Logger3.info("ToastUtils", "showCustomToastWM $messageId")
        // Views must be added and changed on the UI thread, so all window work, including
        // resolving messageId with getString, happens on Main.
        CommonCoroutine.scope.launch(Dispatchers.Main) {
            // 先移除旧 toast
            dismissToast()

            windowManager =
                context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val params = createToastParams(context)
            val view = LayoutInflater.from(context)
                .inflate(R.layout.ai_news_toast_layout, null)
            // If the layout has no customTv, findViewById returns null and the view is shown
            // without text.
            view.findViewById<COUITextView>(R.id.customTv)?.setText(context.getString(messageId))
            toastView = view
            windowManager?.addView(toastView, params)
            toastView?.apply {
                // Each toast gets a new runnable, stored before posting so the next dismissToast
                // cancels exactly this one.
                val runnable = NoIconToastRunnable()
                pendingRunnable = runnable
                // 2秒自动消失
                postDelayed(runnable,2000)
            }

        }
    }

    @JvmStatic
    fun showShortToast(
        context: Context,
        message: String
    ){

        // Follows the same flow as showShortToastRes, but takes the text directly and posts a
        // NoIconToastDelayRunnable.
        CommonCoroutine.scope.launch(Dispatchers.Main) {
            // 先移除旧 toast
            dismissToast()
            windowManager =
                context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val params = createToastParams(context)
            val view = LayoutInflater.from(context)
                .inflate(R.layout.ai_news_toast_layout, null)
            view.findViewById<COUITextView>(R.id.customTv)?.text = message
            toastView = view

            windowManager?.addView(toastView, params)
            toastView?.apply {
                val runnable = NoIconToastDelayRunnable()
                pendingRunnable = runnable
                // 2秒自动消失
                postDelayed(runnable,2000)
            }
        }
    }
}
