/*
 * Reads version numbers for the instant-app platform package from its manifest metadata and caches
 * them in two fields. getInstantEngineVersion joins three metadata ints into
 * "apiLevel/platformVersion/bizVersion", caches the string and returns its middle number.
 * getCardPlatformVersion caches one int read through CommonUtils. reset clears both caches, so the
 * next calls read the metadata again.
 */
package com.oplus.ums.card.middle.quickapp

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import com.heytap.log.strategy.ExceptionLogger
import com.oplus.instant.router.utils.InstantAppInfo
import com.oplus.ums.card.common.CommonUtils
import com.oplus.ums.card.common.log.CardLogger
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder

class QuickAppVersionHelper : QuickAppCardProvider {

    companion object {
        private const val TAG = "QuickAppHelper"
        /**
         * -1 marks any value that could not be read, both for single metadata fields and for the
         * returned versions.
         */
        private const val UNIVERSAL_VERSION: Int = -1

    }

    /**
     * Empty means not computed yet. Once a non-empty string, even "-1", is stored, later calls
     * skip the package lookups.
     */
    private var instantVersion: String = ""
    /**
     * -1 means not cached. A real result of -1 is therefore never cached, and each call looks it
     * up again.
     */
    private var cachedCardPlatformVersion = -1

    override fun getInstantEngineVersion(context: Context): Int {
        var tempVersion: String = instantVersion
        if (TextUtils.isEmpty(instantVersion)) {
            // With no platform package name, "-1" is cached. It has no '/', so the parse below
            // returns -1.
            if (TextUtils.isEmpty(InstantAppInfo.getPlatformPackageName(context))) {
                tempVersion = UNIVERSAL_VERSION.toString()
            } else {
                val packageManager = context.packageManager
                // Each of the three lookups catches its own exception, such as a missing package
                // or a null metaData bundle, and falls back to -1 for that field only.
                val platformVersion = try {
                    val appInfo = packageManager.getApplicationInfo(
                        InstantAppInfo.getPlatformPackageName(context),
                        PackageManager.GET_META_DATA
                    )
                    val versionObj = appInfo?.run { metaData.get("platformVersion") }
                    // Only an Int value counts. A string or any other type gives -1.
                    if (versionObj != null && versionObj is Int) {
                        versionObj
                    } else {
                        UNIVERSAL_VERSION
                    }
                } catch (ex: Exception) {
                    ExceptionLogger.log(ex)
                    UNIVERSAL_VERSION
                }

                val apiLevel = try {
                    val appInfo = context.packageManager.getApplicationInfo(
                        InstantAppInfo.getPlatformPackageName(context),
                        PackageManager.GET_META_DATA
                    )
                    val apiLevelObj = appInfo?.run { metaData.get("api_level") }
                    if (apiLevelObj != null && apiLevelObj is Int) {
                        apiLevelObj
                    } else {
                        UNIVERSAL_VERSION
                    }
                } catch (ex: Exception) {
                    ExceptionLogger.log(ex)
                    UNIVERSAL_VERSION
                }

                val bizVersion = try {
                    val appInfo = context.packageManager
                        .getApplicationInfo(
                            InstantAppInfo.getPlatformPackageName(context),
                            PackageManager.GET_META_DATA
                        )
                    val bizVersionObj = appInfo?.run { metaData.get("biz_version") }
                    if (bizVersionObj != null && bizVersionObj is Int) {
                        bizVersionObj
                    } else {
                        UNIVERSAL_VERSION
                    }
                } catch (ex: Exception) {
                    ExceptionLogger.log(ex)
                    UNIVERSAL_VERSION
                }

                // All three parts must be known. For example, apiLevel 10, platformVersion 1080
                // and bizVersion 3 give "10/1080/3". If any part is -1, the whole string is "-1".
                tempVersion = if ((UNIVERSAL_VERSION != platformVersion) && (UNIVERSAL_VERSION != apiLevel) && (UNIVERSAL_VERSION != bizVersion)) {
                    val sb = StringBuilder()
                    sb.append(apiLevel)
                        .append("/")
                        .append(platformVersion)
                        .append("/")
                        .append(bizVersion)
                    try {
                        // Encoding turns '/' into "%2F", and the decode step below restores it, so
                        // the string round-trips unchanged.
                        URLEncoder.encode(sb.toString(), "UTF-8")
                    } catch (e: UnsupportedEncodingException) {
                        sb.toString()
                    }
                } else {
                    UNIVERSAL_VERSION.toString()
                }
            }
            try {
                // The cache is stored only if decoding succeeds. On failure, tempVersion is still
                // used for this call, but the next call recomputes.
                instantVersion = URLDecoder.decode(tempVersion, "UTF-8")
                tempVersion = instantVersion
            } catch (e: UnsupportedEncodingException) {
                CardLogger.error(TAG, "getDecodedInstantVersion UnsupportedEncodingException")
            }
        }
        var version = UNIVERSAL_VERSION
        // The version string is "apiLevel/platformVersion/bizVersion"; the engine version is the second part
        if (!TextUtils.isEmpty(tempVersion)) {
            // "10/1080/3" splits into three parts, and index[1] "1080" gives 1080. "-1" splits
            // into one part, so -1 is returned.
            val index = tempVersion.split("/")
            if (index.size >= 2) {
                val temp = index[1]
                if (!TextUtils.isEmpty(temp)) {
                    try {
                        // A non-numeric middle part is logged at debug level and leaves version at
                        // -1.
                        version = temp.toInt()
                    } catch (e: Exception) {
                        CardLogger.debug("NumberUtils", "parse int failed, $temp error: ${e.message}")
                    }
                }
            }
        }
        CardLogger.debug(TAG, "getInstantEngineVersion $version")
        return version
    }

    override fun getCardPlatformVersion(context: Context?): Int {
        if (cachedCardPlatformVersion != -1) {
            return cachedCardPlatformVersion
        }
        context?.let { it ->
            run {
                // With a null context or no platform package name, nothing is cached and -1 is
                // returned. Otherwise the value comes from the package's "cardPlatformVersion"
                // metadata.
                InstantAppInfo.getPlatformPackageName(it)?.let { metadataPair ->
                    cachedCardPlatformVersion = CommonUtils.getPackageInt(
                        -1,
                        metadataPair,
                        "cardPlatformVersion"
                    )
                }
            }
        }
        CardLogger.debug(TAG, "getCardPlatformVersion $cachedCardPlatformVersion")
        return cachedCardPlatformVersion
    }

    override fun reset() {
        // Restores both "not cached" markers, so the next calls repeat every package and metadata
        // lookup.
        cachedCardPlatformVersion = -1
        instantVersion = ""
    }
}
