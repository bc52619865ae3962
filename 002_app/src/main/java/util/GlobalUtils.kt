package util

import android.os.Build

object GlobalUtils {
    /** Android 13 (API 33) or later. */
    val isAtLeastT: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
}
