/*
 * Converts Intents to and from intent-scheme URI strings and launches activities without letting
 * exceptions escape. startActivitySafely parses a URI back into an Intent, checks that an activity
 * resolves it, adds flags and an extra, then starts it. getExplicitActivityIntent pins an implicit
 * intent to the package of the first matching activity. Failures are logged and become null or a
 * no-op.
 */
package ums.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import com.oplus.ums.common.logger.LogUtils2

object IntentUtil {
    private const val TAG = "IntentUtil"

    /**
     * The extension compiles to a static method that takes the Intent as its first argument when
     * called from Java.
     */
    @JvmStatic
    fun Intent.toIntentUri(): String? {
        return try {
            toUri(Intent.URI_INTENT_SCHEME)
        } catch (t: Throwable) {
            LogUtils2.error(TAG, "convertIntentToIntentUri failed: $t, intent: $this")
            null
        }
    }

    @JvmName("intentToUri")
    fun toIntentUri(intent: Intent): String? = intent.toIntentUri()

    @JvmStatic
    fun getExplicitActivityIntent(context: Context, intent: Intent?): Intent? {
        return try {
            // A null intent makes the !! throw, which the catch below turns into a null result.
            val resolveInfo = context.packageManager.queryIntentActivities(intent!!, 0)
            if (resolveInfo.size == 0) {
                LogUtils2.warn(TAG, "getExplicitActivityIntent, resolveInfo is not compatibale, return null")
                return null
            } else {
                // When several activities match, the first one in the package manager's list
                // decides the package. Only the package is set, so the system still picks the
                // activity within that package.
                val packageName = resolveInfo[0].activityInfo.packageName
                // The copy leaves the caller's intent unchanged.
                val explicitIntent = Intent(intent)
                explicitIntent.setPackage(packageName)
                return explicitIntent
            }
        } catch (e: Throwable) {
            LogUtils2.warn(TAG, "getExplicitActivityIntent, is failed e = $e")
            null
        }
    }

    @JvmStatic
    @SuppressLint("QueryPermissionsNeeded")
    fun startActivitySafely(context: Context?, intentUri: String?, flags: List<Int>?) {
        var intent: Intent? = null
        // A null URI leaves intent null. A blank URI also leaves it null, so both end at the final
        // warning.
        if (intentUri != null) {
            if (intentUri.isBlank()) {
                LogUtils2.warn(TAG, "convertIntentUriToIntent: intentUri is blank")
            } else {
                try {
                    intent = Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME)
                } catch (t: Throwable) {
                    LogUtils2.error(
                        TAG,
                        "convertIntentUriToIntent failed: $t, uri: $intentUri"
                    )
                    intent = null
                }
            }
        }

        if (intent != null && context != null) {
            try {
                // Checking resolution first avoids starting an intent no installed activity
                // handles. The Throwable catch still covers other failures, such as a missing
                // permission.
                if (intent.resolveActivity(context.packageManager) == null) {
                    LogUtils2.warn(TAG, "startActivitySafely: no activity found to handle intent: $intent")
                } else {
                    // addFlags only ORs flags in, so any flags parsed from the URI stay set.
                    if (flags != null) {
                        for (flag in flags) {
                            intent.addFlags(flag)
                        }
                    }
                    // This overwrites any value for key_from_ai_setting that came from the URI.
                    intent.putExtra("key_from_ai_setting", 1)
                    context.startActivity(intent)
                    LogUtils2.debug(TAG, "startActivitySafely: activity started successfully: $intent")
                }
            } catch (t: Throwable) {
                LogUtils2.error(TAG, "startActivitySafely: failed to start activity :$t")
            }
        } else {
            LogUtils2.warn(TAG, "startActivitySafely: context or intent is null")
        }
    }
}
