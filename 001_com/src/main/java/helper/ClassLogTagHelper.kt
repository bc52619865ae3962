package helper

import android.content.Context
import logging.LogLevelHolder

/**
 * Formats values for the track reports, and the card SDK's host details.
 */
object ClassLogTagHelper {

    /** The value as one line of report text: null gives "", line breaks become spaces. */
    @JvmStatic
    fun formatValue(value: String?): String = value.orEmpty().replace(Regex("[\\r\\n]+"), " ")

    /** Logs the class of the host context that started the card SDK. */
    @JvmStatic
    fun logClassTag(clazz: Class<*>) {
        LogLevelHolder.i("ClassLogTagHelper", "host context class = ${clazz.name}, classLoader = ${clazz.classLoader}")
    }

    /**
     * The host's provider authority as another user's process reaches it: prefixed with the host's
     * user id ("10@authority"), plain for the system user.
     */
    @JvmStatic
    fun buildAuthorityKey(context: Context, authority: String): String {
        val userId = context.applicationInfo.uid / PER_USER_RANGE
        return if (userId == 0) authority else "$userId@$authority"
    }

    private const val PER_USER_RANGE = 100000
}
