/*
 * Reads manifest meta-data of installed packages through PackageManager and validates service ids.
 * isHealthFluidExportEnabled builds on getMetaDataValue and caches the result in cachedValue and
 * lastCheckTime. This object-level state has no synchronization. The cache is refreshed when it is
 * unset, when a refresh is forced, or when it is older than ten minutes. Every lookup catches its
 * own errors and falls back to a default or false.
 */
package com.oplus.ums.common.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle
import com.oplus.ums.common.logger.LogUtils2
import kotlin.math.abs

object CommonUtils2 {

/**
 * 校验ServiceId是否是正确的
 * @param serviceId String
 * @return Boolean true表示有效的
 */
fun isServiceIdValid(serviceId: String): Boolean {
    // Both "" and whitespace-only ids such as "  " count as invalid.
    val isOk = serviceId.isNotBlank()
    LogUtils2.d(msg = { "serviceId is ok: $isOk" }, tag = "CommonUtils")
    return isOk
}

/**
 * 获取 app 的 AndroidManifest.xml 中的 meta-data
 * @param packageName String
 * @param key String
 * @return Boolean 返回有则返回具体值，否则返回 false
 */
@JvmStatic
fun getMetaDataBoolean(context: Context, packageName: String, key: String): Boolean =
    try { // 添加 try catch 操作 避免 NullPointerException
        val application: ApplicationInfo = context.packageManager
            .getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        // Bundle.getBoolean gives false for an absent key. A null bundle throws, and the catch
        // also turns that into false.
        application.metaData.getBoolean(key)
    } catch (e: Throwable) {
        LogUtils2.e(msg = { "getMetaDataFromApp NameNotFoundException error = " }, throwable = e, tag = "CommonUtils")
        false
    }

fun getMetaDataValue(
    context: Context,
    defaultValue: Any?,
    packageName: String,
    metaData: String?
): Any? {
    val result = runCatching {
        val metaDataMap: Bundle? =
            context.packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
        // A null bundle, an absent key, or a stored null all give defaultValue. An exception is
        // logged and also gives defaultValue.
        val metaValue = metaDataMap?.get(metaData)
        if (metaValue != null) {
            metaValue
        } else {
            defaultValue
        }
    }

    result.onFailure {
        LogUtils2.warnThrowable("CommonUtils", "Failed to get meta data for $metaData in $packageName", it)
    }
    return result.getOrDefault(defaultValue)
}

/**
 * -1 means no value has been fetched yet. It is also what gets cached when the key is absent, so
 * in that case every call fetches again.
 */
private var cachedValue: Int = -1
private var lastCheckTime: Long = 0
private const val METADATA_CHECK_INTERVAL = 10 * 60 * 1000 //10 minutes
fun isHealthFluidExportEnabled(context: Context?, forceRefresh: Boolean = false): Boolean {
    if (context == null) return false
    return runCatching {

        class Container() {
            private fun updateCachedValue(value: Int, currentTime: Long) {
                cachedValue = value
                lastCheckTime = currentTime
            }

            val isEnabled: Boolean
                get() {
                    val currentTime: Long = System.currentTimeMillis()
                    // abs makes a clock jump of more than ten minutes in either direction count as
                    // expired.
                    val isExpired = abs(currentTime - lastCheckTime) > METADATA_CHECK_INTERVAL

                    if (cachedValue == -1 || forceRefresh || isExpired) {
                        // If the stored value is not an Int, the cast throws. The outer
                        // runCatching then yields false and leaves the cache unchanged.
                        val metaValue = getMetaDataValue(context, -1, "com.heytap.health.international", "health.fluid.export") as Int
                        updateCachedValue(metaValue, currentTime)
                    }
                    LogUtils2.i(msg = { "health.fluid.export :$cachedValue ,metaValue=$cachedValue Type=${Int::class.java.simpleName}" }, tag = "CommonUtils")

                    // Only exactly 1 enables the feature. Values such as 0, 2 or -1 give false.
                    return cachedValue == 1
                }
        }
        // This return leaves isHealthFluidExportEnabled directly, so getOrDefault(false) applies
        // only when an exception is thrown.
        return Container().isEnabled
    }.getOrDefault(false)
}
}
