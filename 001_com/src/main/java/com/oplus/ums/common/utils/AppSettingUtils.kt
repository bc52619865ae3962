/*
 * Reads and writes system settings through the GlobalSettings, SecureSettings and SystemSettings
 * helpers, so callers get a fallback value or false instead of an exception. Each method wraps its
 * helper call in runCatching: onFailure logs the throwable through LogUtils2, and getOrElse
 * supplies the fallback. Readers that receive text parse it with toInt. Badly formed number text
 * is caught inside the lambda, so it is logged with android.util.Log rather than by onFailure.
 * Writers send values as strings, and the boolean result of the secure write is logged.
 */
package com.oplus.ums.common.utils

import android.content.ContentResolver
import android.util.Log
import com.oplus.providers.settings.GlobalSettings
import com.oplus.providers.settings.SecureSettings
import com.oplus.providers.settings.SystemSettings
import com.oplus.ums.common.logger.LogUtils2

internal val TAG: String = "AppSettings"

object AppSettingUtils {

/**
 * A null lookup gives defaultInt. Text "12" gives 12. Text "abc" throws NumberFormatException,
 * which is caught inside, logged, and also gives defaultInt.
 */
fun getGlobalInt(cr: ContentResolver, name: String, defaultInt: Int): Int =
    runCatching {
            GlobalSettings.getGlobalSettings(cr, name)?.let {
                try {
                    it.toInt()
                } catch (e: NumberFormatException) {
                    Log.e(TAG, "Global getInt has Exception: ${e.message}")
                    defaultInt
                }
            } ?: defaultInt
        }
        .onFailure { LogUtils2.e(msg = { "getGlobalInt error : " }, throwable = it, tag = "AppSettingUtils") }
        .getOrElse { defaultInt }

/**
 * defaultInt is passed to the helper as well. Any exception the helper throws is logged and turned
 * into defaultInt.
 */
fun getSecureInt(cr: ContentResolver, name: String, defaultInt: Int): Int =
    runCatching { SecureSettings.getGlobalSettingsUris(cr, name, defaultInt) }
        .onFailure { LogUtils2.e(msg = { "getSecureInt error : " }, throwable = it, tag = "AppSettingUtils") }
        .getOrElse { defaultInt }

/**
 * Reads a fixed key. It falls back to 0 when the value is null, is not a number, or the lookup
 * throws.
 */
fun getSystemInt(cr: ContentResolver): Int {
    return runCatching {
            SystemSettings.getSystemSettingsUris(cr, "key_com_oplus_deepthinker")?.let {
                try {
                    it.toInt()
                } catch (e: NumberFormatException) {
                    Log.e(TAG, "System getInt has Exception: ${e.message}")
                    0
                }
            } ?: 0
        }
        .onFailure { LogUtils2.e(msg = { "getSystemInt error : " }, throwable = it, tag = "AppSettingUtils") }
        .getOrElse { 0 }
}

/**
 * Stores the value in decimal text form, for example 7 becomes "7". The helper's boolean is
 * returned, or false if it throws, and that result is logged in both cases.
 */
fun putSecureInt(cr: ContentResolver, name: String, value: Int): Boolean {
    return runCatching { SecureSettings.putGlobalSettingsUris(cr, name, value.toString()) }
        .onFailure { LogUtils2.e(msg = { "putSecureInt error : " }, throwable = it, tag = "AppSettingUtils") }
        .getOrElse { false }.also { LogUtils2.d(msg = { "putSecureInt result : $it" }, tag = "AppSettingUtils") }
}

/**
 * Writes to a fixed key. The write result, or false on an exception, is only logged and never
 * returned to the caller.
 */
fun putSecureString(cr: ContentResolver, value: String) {
    runCatching { SecureSettings.putGlobalSettingsUris(cr, "group_card_user_selected_config", value) }
        .onFailure { LogUtils2.e(msg = { "putSecureString error : " }, throwable = it, tag = "AppSettingUtils") }
        .getOrElse { false }.also { LogUtils2.d(msg = { "putSecureString result : $it" }, tag = "AppSettingUtils")  }
}
}
