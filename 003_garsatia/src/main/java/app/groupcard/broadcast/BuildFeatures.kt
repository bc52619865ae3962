package app.groupcard.broadcast

import android.content.res.Resources
import android.os.Build

object BuildFeatures {
    /** A tablet: its smallest screen side is at least 600dp. */
    fun isTablet(): Boolean = Resources.getSystem().configuration.smallestScreenWidthDp >= 600

    /** Builds before Android 12, where the advice switch is not offered. */
    fun isExcludedVersion(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.S
}
