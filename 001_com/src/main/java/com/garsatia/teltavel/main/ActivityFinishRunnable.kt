/*
 * When run, either finishes the given activity or replaces its fragment and sets the bg view's
 * background color to 0.
 */
package com.garsatia.teltavel.main

internal class ActivityFinishRunnable(private val shouldFinish: Boolean, private val activity: TeltaVelActivity) : Runnable {
    companion object {
        private const val DEFAULT_VALUE = 0
    }

    override fun run() {
        if (shouldFinish) {
            activity.finish()
        } else {
            activity.replaceFragment()
            // Color value 0 has zero alpha, so the background becomes fully transparent.
            activity.binding.bg.setBackgroundColor(DEFAULT_VALUE)
        }
    }
}
