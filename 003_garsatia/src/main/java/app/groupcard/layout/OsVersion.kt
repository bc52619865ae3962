package app.groupcard.layout

import android.os.Build

/**
 * The system versions the group card's drawing depends on: OS 15 and 16 run on Android 15 and 16,
 * and only they draw smooth corners.
 */
object OsVersion {
    private const val ANDROID_15 = 35
    private const val ANDROID_16 = 36

    fun isOs15(): Boolean = Build.VERSION.SDK_INT == ANDROID_15

    fun isOs16(): Boolean = Build.VERSION.SDK_INT >= ANDROID_16

    /** The newer layout of the carousel background, from OS 15 on. */
    fun isNewVersion(): Boolean = Build.VERSION.SDK_INT >= ANDROID_15

    fun supportsOutlineAdapter(): Boolean = isOs16()

    fun supportsOplusOutline(): Boolean = isOs15()
}
