/*
 * One-shot listener that retries attaching the play control bar to the given activity once the
 * watched view is attached to a window. Either callback unregisters it, so it runs at most once.
 */
package com.oplus.shortcuts.news.widget

import android.app.Activity
import android.view.View

import com.oplus.shortcuts.common.log.Logger3

internal class DecorViewAttachListener(
    private val helper: HostLifecycleHelper,
    private val activity: Activity
) : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View) {
        // It unregisters before the retry, so later attach cycles of the same view never trigger
        // another attach.
        v.removeOnAttachStateChangeListener(this)
        Logger3.debug(
            TAG,
            "DecorView attached to window, retry attach PlayControlBar: ${helper.getActivitySimpleName(activity)}"
        )
        helper.attachPlayControlBar(activity)
    }

    override fun onViewDetachedFromWindow(v: View) {
        v.removeOnAttachStateChangeListener(this)
    }

    companion object {
        private const val TAG = "HostLifecycleHelper"
    }
}
