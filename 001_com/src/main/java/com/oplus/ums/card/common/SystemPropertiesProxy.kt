package com.oplus.ums.card.common

import android.annotation.SuppressLint
import android.os.OplusSystemProperties
import android.text.TextUtils
import com.oplus.ums.card.common.addon.AddonUtils
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.wrapper.os.SystemProperties

/**
 * 系统属性代理类
 */
object SystemPropertiesProxy {

    private const val TAG = "SystemPropertiesProxy"

    /**
     * 获取字符串
     */
    @JvmStatic
    fun getString(key: String): String {
        // An empty default means a missing key reads as "".
        return getStringWithDefault(key, "")
    }

    /**
     * Get a value of the given key.
     * @param key key to lookup
     * @param defValue default value to return
     * @return the value, or defValue if the key isn't found
     */
    @JvmStatic
    fun getStringWithDefault(key: String, defValue: String): String {
        // An empty key2 skips the oplus lookup, so only key1 is read.
        return getStringWithKeys(key, "", defValue)
    }

    /**
     * Get a value of the given key. if key2 not found, return key1 or defValue
     * @param key1 system property key to lookup
     * @param key2 oplus systemproperty key to lookup
     * @param defValue default value to return
     * @return the value, or defValue if neither key is found
     */
    @JvmStatic
    fun getStringWithKeys(key1: String, key2: String, defValue: String): String {
        var ret: String = ""
        // key2 takes priority; key1 and defValue are used only when key2 is empty or yields an
        // empty value.
        if (!TextUtils.isEmpty(key2)) {
            ret = getOplusSystemProperty(key2)
        }
        if (TextUtils.isEmpty(ret)) {
            ret = getSystemProperty(key1, defValue)
        }
        return ret
    }

    /**
     * Get a value of the given key.
     * @param key key to lookup
     * @return the key parsed as a boolean, or false if the key isn't found or is not a boolean
     */
    @JvmStatic
    fun getBoolean(key: String): Boolean {
        return runCatching {
            // The wrapper API is used from SDK sub-version 9; older versions go through the compat
            // call.
            if (AddonUtils.isSdkSubVersionAtLeast(9)) {
                SystemProperties.getBoolean(key, false)
            } else {
                SystemProperties.getBoolean(key, false)
            }
        }.onFailure {
            // Any failure is logged and read as false.
            CardLogger.error(TAG, "getBoolean error: ${it.message} ")
        }.getOrDefault(false)
    }

    /**
     * Get a value of the given key.
     * @param key key to lookup
     * @param defValue default value to return
     * @return the value, or defValue if the key isn't found or reading fails
     */
    @JvmStatic
    fun getSystemProperty(key: String, defValue: String): String {
        return runCatching {
            if (AddonUtils.isSdkSubVersionAtLeast(9)) {
                SystemProperties.get(key, defValue)
            } else {
                SystemProperties.get(key, defValue)
            }
        }.onFailure {
            // Any failure is logged and defValue is returned.
            CardLogger.error(TAG, "getString error: ${it.message} ")
        }.getOrDefault(defValue)
    }

    /**
     * Get a value of the given key.
     * @param key key to lookup
     * @return the value as a string, or the system property value if reading fails
     */
    @SuppressLint("NewApi")
    @JvmStatic
    fun getOplusSystemProperty(key: String): String {
        return runCatching {
            // On failure, this falls back to the standard system property under the same key, with
            // "" as the default.
            if (AddonUtils.isAddonSupported()) {
                OplusSystemProperties.get(key)
            } else {
                OplusSystemProperties.get(key)
            }
        }.onFailure {
            CardLogger.error(TAG, "get error :" + it.message)
        }.getOrElse { getSystemProperty(key, "") }
    }
}
