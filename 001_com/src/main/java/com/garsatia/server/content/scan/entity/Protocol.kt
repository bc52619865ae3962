/*
 * Holds one protocol entry (type, apiType, attributes) and decides whether its attributes suit its
 * apiType. isValidByApiType picks a check by an exact, case-sensitive match on apiType. Each check
 * combines the matching PTAttributes validators, and every check also requires extrasValid(). The
 * checks join results with the infix `and`, so every validator in a check runs even after an
 * earlier one fails. The settings check also logs each sub-result and raw value through the
 * companion describe helpers, and an unknown apiType is logged and rejected.
 */
package com.garsatia.server.content.scan.entity

import androidx.annotation.Keep
import com.oplus.ums.common.logger.LogUtils2 as LogUtils

@Keep
data class Protocol(
    val type: String,
    val apiType: String,
    val attributes: PTAttributes
) {
    /**
     * Only the presence of runInForeground is checked; a true or false value both pass.
     */
    private fun runInForeGroundValid(): Boolean = attributes.runInForeground != null

    private fun settingCheck(): Boolean {
        // All three validators run even if settingTypeCheck is false, and any single false makes
        // checkResult false.
        val checkResult = attributes.settingTypeCheck() and attributes.methodCheck() and attributes.extrasValid()
        // The describe helpers call the validators again rather than reusing checkResult.
        LogUtils.log(TAG, { describeSettingTypeCheck(this) })
        LogUtils.log(TAG, { describeSettingType(this) })
        LogUtils.log(TAG, { describeMethodCheck(this) })
        LogUtils.log(TAG, { describeMethod(this) })
        LogUtils.log(TAG, { describeExtrasValid(this) })
        LogUtils.log(TAG, { describeExtras(this) })
        LogUtils.log(TAG, { describeSettingCheck(checkResult) })
        return checkResult
    }

    private fun startActivityCheck(): Boolean = attributes.packageNameValid() and attributes.extrasValid()

    /**
     * Unlike startActivityCheck, a service also needs runInForeground set.
     */
    private fun startServiceCheck(): Boolean =
        attributes.packageNameValid() and runInForeGroundValid() and attributes.extrasValid()

    private fun contentProviderCheck(): Boolean {
        // Each result is stored first, so all four checks are computed before they are combined.
        val authority = attributes.authorityCheck()
        val type = attributes.typeCheck()
        val contentValue = attributes.contentValuesCheck()
        val queryArg = attributes.queryArgsCheck()
        return authority and type and contentValue and queryArg and attributes.extrasValid()
    }

    private fun messengerCheck(): Boolean = attributes.packageNameValid() and attributes.extrasValid()

    private fun deeplinkCheck(): Boolean = attributes.deepLinkCheck() and attributes.extrasValid()

    private fun broadcastCheck(): Boolean = attributes.actionValid() and attributes.extrasValid()

    fun isValidByApiType(): Boolean {
        return when (apiType) {
            "ANDROID_BROADCAST" -> broadcastCheck()
            "ANDROID_DEEPLINK" -> deeplinkCheck()
            "ANDROID_MESSENGER" -> messengerCheck()
            "ANDROID_CONTENT_PROVIDER" -> contentProviderCheck()
            "ANDROID_START_SERVICE" -> startServiceCheck()
            "ANDROID_START_ACTIVITY" -> startActivityCheck()
            "ANDROID_SETTINGS" -> {
                settingCheck()
            }
            else -> {
                // A differently cased value such as "android_broadcast" also lands here and is
                // rejected.
                LogUtils.log(TAG) { describeInvalidApiType(this) }
                false
            }
        }
    }

    private fun describeSettingCheck(checkResult: Boolean): String {
        return "settingCheck => $checkResult"
    }

    companion object {
        /**
         * Every log line from this class uses this tag.
         */
        private const val TAG = "USIP-ApkScanner"

        /**
         * Reports the raw attributes.method value under the methodCheck label, while
         * describeMethodCheck reports the boolean.
         */
        fun describeMethod(protocol: Protocol): String {
            return "attributes.methodCheck() => ${protocol.attributes.method}"
        }

        fun describeExtrasValid(protocol: Protocol): String {
            return "attributes.extrasValid() => ${protocol.attributes.extrasValid()}"
        }

        fun describeExtras(protocol: Protocol): String {
            return "attributes.extras => ${protocol.attributes.extras}"
        }

        fun describeMethodCheck(protocol: Protocol): String {
            return "attributes.methodCheck() => ${protocol.attributes.methodCheck()}"
        }

        fun describeSettingTypeCheck(protocol: Protocol): String {
            return "attributes.settingTypeCheck() => ${protocol.attributes.settingTypeCheck()}"
        }

        fun describeSettingType(protocol: Protocol): String {
            return "attributes.settingType => ${protocol.attributes.settingType}"
        }

        /**
         * Uses the data class toString, so type, apiType and attributes all appear.
         */
        fun describe(protocol: Protocol): String {
            return "protocol => $protocol"
        }

        fun describeInvalidApiType(protocol: Protocol): String {
            return "invalid apiType ${protocol.apiType}"
        }
    }
}
