/*
 * Holds one scanned APK capability record and decides whether it can be used. isValid needs a
 * non-blank id, key, name, version and versionCode, and an invoke protocol that passes its checks;
 * invokeValid logs its verdict through formatInvokeValid.
 */
package com.garsatia.server.content.scan.entity

import androidx.annotation.Keep
import com.oplus.ums.common.logger.LogUtils2

@Keep
data class ApkCapabilities(
    val id: String?,
    val key: String?,
    val name: String?,
    val version: String?,
    val versionCode: String?,
    val description: String?,
    val tags: List<String>?,
    val caller: List<Caller>?,
    val invoke: Invoke?,
    val packageName: String?
) {

    // Logs the result whenever an invoke section is present, even without a protocol.
    private fun invokeValid(): Boolean = invoke?.let { invoke ->
        invoke.protocol?.let {
            // A blank type fails here without calling isValidByApiType, since && short-circuits.
            it.type.isNotBlank() && it.isValidByApiType()
        } ?: false
    }?.also { LogUtils2.log("USIP-ApkScanner") { formatInvokeValid(it) } } ?: false

    /**
     * Because || stops at the first true, invokeValid and its log run only when all five strings
     * are non-blank.
     */
    fun isValid(): Boolean {
        return !(
                id.isNullOrBlank() ||
                        key.isNullOrBlank() ||
                        name.isNullOrBlank() ||
                        version.isNullOrBlank() ||
                        versionCode.isNullOrBlank() ||
                        !invokeValid()
                )
    }

    companion object {
        @JvmStatic
        fun formatInvokeValid(valid: Boolean) = "invokeValid => $valid ........"
    }

}
