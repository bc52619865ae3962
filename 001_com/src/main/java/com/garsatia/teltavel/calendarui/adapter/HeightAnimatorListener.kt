/*
 * Tracks the end of a height animation run for CalendarViewProxy. Whether the animation ends or is
 * cancelled, it clears proxy.heightAnimator and then runs the optional onFinished callback.
 * fromSize and toSize appear only in the start log, and log lines go out under the proxy's tag.
 */
package com.garsatia.teltavel.calendarui.adapter

import android.animation.Animator
import android.util.Log
import app.log.AppLogger

/**
 * 高度动画监听器,处理动画结果
 */
class HeightAnimatorListener(
    private val fromSize: Int,
    private val toSize: Int,
    private val proxy: CalendarViewProxy,
    private val onFinished: (() -> Unit)?
) :
    Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        if (AppLogger.logcatPrinter.shouldPrint(Log.DEBUG, TAG, "")) {
            AppLogger.debug(TAG, "onAnimationStart：$fromSize -> $toSize", false, "", false, 1, false, null)
        }
    }

    override fun onAnimationEnd(animation: Animator) {
        if (AppLogger.logcatPrinter.shouldPrint(Log.DEBUG, TAG, "")) {
            AppLogger.debug(TAG, "onAnimationEnd", false, "", false, 1, false, null)
        }
        // Cleared before onFinished runs, so the callback already sees proxy.heightAnimator as
        // null.
        proxy.heightAnimator = null
        // 动画结束后执行回调
        onFinished?.invoke()
    }

    override fun onAnimationCancel(animation: Animator) {
        if (AppLogger.logcatPrinter.shouldPrint(Log.DEBUG, TAG, "")) {
            AppLogger.debug(TAG, "onAnimationCancel", false, "", false, 1, false, null)
        }
        proxy.heightAnimator = null
        // 即使取消，也要执行回调
        onFinished?.invoke()
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

    private companion object {
        private const val TAG = "CalendarViewProxy"
    }
}
