package com.oplus.shortcuts.common.tools

/**
 * Whether the news widget has content the user has not been shown yet: flush raises the mark when
 * the preferences change, so that the host brings the widget into view.
 */
class ExposureTracker {
    @Volatile
    var pending: Boolean = false
        private set

    fun flush() {
        pending = true
    }
}
