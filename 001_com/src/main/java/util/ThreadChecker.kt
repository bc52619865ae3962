package util

import android.os.Looper

/** Whether the calling thread may do blocking card work itself: any thread but the main one. */
object ThreadChecker {
    fun isEnabled(): Boolean = Looper.myLooper() != Looper.getMainLooper()
}
