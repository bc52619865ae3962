/*
 * Caches the app's build type, read from the extras the proxy manager returns for the app's own
 * package, and answers whether it is a debug or oapm build. The cache fills on the first check,
 * and an empty or missing value becomes release, so later checks skip the lookup.
 */
package com.oplus.ums.card.common

import android.content.Context
import android.text.TextUtils
import com.oplus.ums.card.common.log.CardLogger

object AppUtils2 {
    private const val TAG = "AppUtils"
    private const val APP_BUILD_TYPE = "APP_BUILD_TYPE"
    private const val BUILD_TYPE_RELEASE = "release"
    private const val BUILD_TYPE_DEBUG = "debug"
    private const val BUILD_TYPE_OAPM = "oapm"

    @Volatile
    private var mAppBuildType: String? = null

    @JvmStatic
    fun initAppInfo(context: Context?) {
        mAppBuildType = context?.packageName?.let {
            CommonUtils.proxyManager.getExtras(it)?.getString(APP_BUILD_TYPE, "") ?: ""
        }
        // A null context also ends here, because the let block is skipped and the field stays
        // null.
        if (TextUtils.isEmpty(mAppBuildType)) {
            CardLogger.logError(TAG, "getCurrentAppInfo error: build type is empty")
            mAppBuildType = BUILD_TYPE_RELEASE
        }
    }

    @JvmStatic
    fun isDebugBuild(context: Context?): Boolean {
        if (TextUtils.isEmpty(mAppBuildType)) {
            initAppInfo(context)
        }
        return BUILD_TYPE_DEBUG == mAppBuildType
    }

    @JvmStatic
    fun isOapmBuild(context: Context?): Boolean {
        if (TextUtils.isEmpty(mAppBuildType)) {
            initAppInfo(context)
        }
        return BUILD_TYPE_OAPM == mAppBuildType
    }

}
