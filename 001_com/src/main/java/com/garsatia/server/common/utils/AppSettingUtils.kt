package com.garsatia.server.common.utils

import com.oplus.ums.common.logger.LogUtils2

import android.content.ContentResolver
import activityresult.ErrorLogger
import com.oplus.providers.settings.SecureSettings

/**
 * 读取和写入系统设置的工具类
 */
internal object AppSettingUtils {
    private const val TAG = "AppSettingUtils"

    /**
     * 这个函数获取一个名为 name 的设置值，该值存储在 ContentResolver 中，并将其解释为一个整数。
     *
     * @param cr 用于处理设置的 ContentResolver。
     * @param name 要从 ContentResolver 获取的设置值的名称。
     * @param value 如果找不到设置值，则将返回的默认值。
     * @return 找到的指定设置值，或默认值 value。
     */
    fun getSecureInt(cr: ContentResolver, name: String, value: Int): Int {
        // The value is returned when the setting is missing.
        return SecureSettings.getGlobalSettingsUris(cr, name, value)
    }

    /**
     * 向 Settings.Secure 写入内容
     */
    fun putSecureString(cr: ContentResolver, name: String) {
        // Stays false if the write throws.
        var value = false
        // The result is logged but never returned, so callers cannot tell whether the write
        // succeeded.
        runCatching {
            val string = ""
            value = SecureSettings.putGlobalSettingsUris(cr, name, string)
        }.onFailure {
            ErrorLogger.logError("putSecureString error : ", it, TAG)
        }
        LogUtils2.log(TAG) {
            "putSecureString value= $value"
        }
    }
}
