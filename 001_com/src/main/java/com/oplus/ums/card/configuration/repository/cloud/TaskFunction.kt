package com.oplus.ums.card.configuration.repository.cloud


/**
 * The kind selects the log text, so first and second must match the chosen kind.
 */
class TaskFunction(val kind: Int, val first: Any?, val second: Any?) : Function0<Any> {
    override fun invoke() =
            when (kind) {
                // The last SDK version may be null, so first is cast to a nullable String.
                0 -> "isNeedFullRequest isSdkUpdated lastSdkVer: ${first as String?}, curSdkVer: ${second as String}"

                else -> "putString(key:${first as String}, value:${second as String})"
            }
}
