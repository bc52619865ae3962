/*
 * Converts a Bundle to a JSON string through BundleJsonConvertor, and masks package names outside
 * the test environment while returning them unchanged inside it.
 */
package com.oplus.ums.common.utils

import android.os.Bundle
import com.oplus.ums.common.convertor.BundleJsonConvertor
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.net.config.EnvSwitchConfig

/**
 * description  数据转换工具类
 */
object BundleUtils {

    private const val STRING_TAG = "StringUtils"

    /**
     * bundle 转json
     */
    @JvmStatic
    fun bundleToJson(bundle: Bundle): String {
        LogUtils2.d(tag = STRING_TAG) { "bundleToJson:bundle=$bundle" }
        var resultJson = ""
        resultJson = BundleJsonConvertor().from(bundle).toString()
        return resultJson
    }

    /**
     * 将包名打码处理
     */
    @JvmStatic
    fun maskPackageName(packageName: String?): String? {
        // Null or empty input is handed back as given, so a null argument yields null.
        if (packageName.isNullOrEmpty()) {
            LogUtils2.e(tag = STRING_TAG) { "packageName isNullOrEmpty." }
            return packageName
        }
        if (EnvSwitchConfig.isTestEnv()) {
            LogUtils2.i(tag = STRING_TAG) { "EnvSwitchConfig isTest true, return packageName = $packageName" }
            return packageName
        } else {
            // Only the text after the first dot is masked; a name with no dot, or one that starts
            // with a dot, comes back unchanged.
            val index = packageName.indexOf(".")
            if (index > 0) {
                // 获取"."及其前面的内容
                val prefix = packageName.substring(0, index + 1)
                val currentName = packageName.substring(index + 1)
                // Example: "com.example.app" keeps the prefix "com." and turns the 11-char rest
                // "example.app" into "e***p", giving "com.e***p"; a rest of one or two chars
                // becomes all asterisks because the regex "." matches any character, so "a.bc"
                // gives "a.**".
                val maskCurrentName = if (currentName.length in 1..2) {
                    // 所有字符均替换为*
                    currentName.replace(".".toRegex(), "*")
                } else {
                    // 取首尾字符，中间以***的方式显示。
                    currentName.replaceRange(1, currentName.length - 1, "***")
                }
                return prefix + maskCurrentName
            } else {
                LogUtils2.i(tag = STRING_TAG) { "EnvSwitchConfig isTest false, return packageName = $packageName" }
                return packageName
            }
        }
    }
}
