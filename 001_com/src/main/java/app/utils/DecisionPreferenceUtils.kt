/*
 * Looks up a string value by key in the app's private decision preference file. Any failure is
 * logged rather than thrown.
 */
package app.utils

import android.app.Application
import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import com.oplus.ums.common.logger.LogUtils2

object DecisionPreferenceUtils {

    fun getSharedPreference(application: Application, key: String): Any? {
        // The file name comes from the package name, so each app reads its own file.
        val fileName = application.packageName + ".decision_preference"
        // This starts as the text "null", so a missing key or a failed read returns that string
        // rather than a Kotlin null.
        var value: Any? = "null"
        try {
            val sharedPreference: SharedPreferences? =
                application.getSharedPreferences(fileName, MODE_PRIVATE)
            if (sharedPreference != null) {
                // If the stored value is not a String, the error is caught below and value keeps
                // "null".
                value = sharedPreference.getString(key, "null")
            }
        } catch (e: Exception) {
            LogUtils2.warn(
                "SharePreferenceUtils",
                "get failed: " + fileName + ": [" + key + ", " + "null" + "], " + e.message
            )
        }
        LogUtils2.info(
            "SharePreferenceUtils",
            "get: " + fileName + ": [" + key + ", " + value + ", null]"
        )
        return value
    }

}
