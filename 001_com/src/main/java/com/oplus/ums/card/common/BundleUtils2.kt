/*
 * Reads a typed Parcelable from a Bundle, using the class-checked getter on Android 13 and later
 * and the untyped getter before that.
 */
package com.oplus.ums.card.common

import android.os.Bundle
import android.os.Parcelable
import com.oplus.ums.card.common.log.CardLogger

object BundleUtils2 {
    private const val TAG = "BundleUtils"

    @JvmStatic
    fun <T : Parcelable> getParcelable(bundle: Bundle?, key: String?, clazz: Class<T>): T? {
        // A null bundle, a null or empty key and an absent key each return null after an info log,
        // so the getter is reached only with a present key.
        if (bundle == null || key.isNullOrEmpty()) {
            CardLogger.info(TAG, "getParcelable, null bundle or empty key", false)
            return null
        }
        if (!bundle.containsKey(key)) {
            CardLogger.info(TAG, "getParcelable, not contains key:$key", false)
            return null
        }
        return if (VersionUtils2.isAndroid13OrLater()) {
            bundle.getParcelable(key, clazz)
        } else {
            bundle.getParcelable<T>(key)
        }
    }
}
