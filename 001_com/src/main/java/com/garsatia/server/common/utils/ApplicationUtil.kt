/*
 * Decides whether the running app is a release build by reading one string from its application
 * meta-data and caching it in a volatile field. Later calls reuse the cached value, and a value
 * that is missing or cannot be read counts as release.
 */
package com.garsatia.server.common.utils

import com.oplus.ums.common.logger.LogUtils2

import android.app.Application
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.text.TextUtils
import kotlin.jvm.JvmStatic

internal object ApplicationUtil {
    private const val TAG = "ApplicationUtil"

    @Volatile
    private var buildType: String? = null

    /**
     * 是否releaseType包，通过application的<meta-data android:value="release"></meta-data> 进行区分。
     *
     * @param application Application
     * @return 是否releaseType包
     */
    @JvmStatic
    fun isReleaseBuild(application: Application?): Boolean {
        // Once buildType holds a non-empty value, the package manager is not queried again.
        if (TextUtils.isEmpty(buildType)) {
            if (application != null) {
                try {
                    @Suppress("DEPRECATION")
                    val appInfo: ApplicationInfo = application.packageManager
                        .getApplicationInfo(
                            application.packageName, PackageManager.GET_META_DATA
                        )
                    // If the key is absent, buildType stays null and falls through to the release
                    // default below. A null metaData bundle throws here and is caught.
                    buildType = appInfo.metaData.getString(BUILD_TYPE_KEY)
                } catch (e: Exception) {
                    LogUtils2.debug(TAG, "getAPPBuildType exception: " + e.message)
                }
            }
            if (TextUtils.isEmpty(buildType)) {
                LogUtils2.warn(TAG) { "getAPPBuildType error: build type is empty" }
                // For example, with no meta-data entry, or with application passed as null, the
                // result is true.
                buildType = BUILD_TYPE_RELEASE
            }
        }
        return BUILD_TYPE_RELEASE == buildType
    }

    /**
     * apk包类型metadata标签
     */
    private const val BUILD_TYPE_KEY = "APP_BUILD_TYPE"

    /**
     * release包标识
     */
    private const val BUILD_TYPE_RELEASE = "release"
}
