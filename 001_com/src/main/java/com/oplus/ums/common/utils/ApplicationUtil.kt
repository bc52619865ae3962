/*
 * Answers questions about the running platform and this app's build. It gates on OS versions by
 * combining Build.VERSION.SDK_INT with OplusBuild.VERSION.SDK_VERSION, reads the build type from
 * this app's manifest meta-data, and fetches the version name or int meta-data of other packages.
 * The four version checks log any exception and return false. buildType is a volatile lazy cache:
 * the isOapmBuild, isDebugBuild and isReleaseBuild checks call initBuildType only while it is
 * empty, and after that the stored value is reused. isSupportAiSetting combines the OS 16 gate
 * with AiSettingChecker.
 */
package com.oplus.ums.common.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import com.oplus.os.OplusBuild
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.logger.LogUtils2

object ApplicationUtil {

    private const val TAG = "ApplicationUtil"

    /**判断系统版本是否为 OS 14 及以上**/
    @JvmStatic
    fun isAboveOsVersion14(): Boolean {
        // Two-stage check. Unless the Android SDK level is at least TIRAMISU, OplusBuild.VERSION
        // is never read and the result is false. Otherwise SDK_VERSION is compared with the value
        // of Build.VERSION_CODES.R.
        return runCatching {
                val versionSdk = Build.VERSION.SDK_INT
                when {
                    versionSdk >= Build.VERSION_CODES.TIRAMISU -> {
                        val result =
                            OplusBuild.VERSION.SDK_VERSION >= Build.VERSION_CODES.R
                        LogUtils2.d(
                            msg = { "checkIsAboveOSVersion14, above T, result=$result" },
                            tag = TAG
                        )
                        result
                    }
                    else -> {
                        LogUtils2.d(msg = { "checkIsAboveOSVersion14, below T, return false" }, tag = TAG)
                        // Leaves only the lambda, so runCatching yields a successful false.
                        return@runCatching false
                    }
                }
            }
            .onFailure {
                LogUtils2.e(
                    msg = { "checkIsAboveOSVersion14 error, return false, msg:${it.message}" },
                    tag = TAG
                )
            }
            .getOrElse { return false }
    }

    /**判断系统版本是否为 OS 15 及以上**/
    @JvmStatic
    fun isAboveOsVersion15(): Boolean {
        // Same shape as the OS 14 check, but the OplusBuild threshold is the literal 34.
        return runCatching {
                when {
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                        val result =
                            OplusBuild.VERSION.SDK_VERSION >= 34
                        LogUtils2.d(
                            msg = { "checkIsAboveOSVersion15, above T, result=$result" },
                            tag = TAG
                        )
                        result
                    }
                    else -> {
                        LogUtils2.d(msg = { "checkIsAboveOSVersion15, below T, return false" }, tag = TAG)
                        return@runCatching false
                    }
                }
            }
            .onFailure {
                LogUtils2.e(
                    msg = { "checkIsAboveOSVersion15 error, return false, msg:${it.message}" },
                    tag = TAG
                )
            }
            .getOrElse { return false }
    }

    /**判断系统版本是否为 OS 16 及以上**/
    @JvmStatic
    fun isAboveOsVersion16(): Boolean {
        return runCatching {
                when {
                    // Uses the raw numbers 36 for the Android SDK level and 37 for OplusBuild, not
                    // named constants.
                    Build.VERSION.SDK_INT >= 36 -> {
                        val result = OplusBuild.VERSION.SDK_VERSION >= 37
                        LogUtils2.d(
                            msg = { "checkIsAboveOSVersion16, above B, result=$result" },
                            tag = TAG
                        )
                        result
                    }
                    else -> {
                        LogUtils2.d(msg = { "checkIsAboveOSVersion16, below B, return false" }, tag = TAG)
                        return@runCatching false
                    }
                }
            }
            .onFailure {
                LogUtils2.e(
                    msg = { "checkIsAboveOSVersion16 error, return false, msg:${it.message}" },
                    tag = TAG
                )
            }
            .getOrElse { return false }
    }

    /**判断系统版本是否至少为 OS 16.1 **/
    @JvmStatic
    fun isAtLeastOsVersion16Dot1(): Boolean {
        return runCatching {
                when {
                    Build.VERSION.SDK_INT >= 36 -> {
                        // Same Android gate as the OS 16 check with the higher threshold 38. Any
                        // device that passes this check also passes isAboveOsVersion16.
                        val result = OplusBuild.VERSION.SDK_VERSION >= 38
                        LogUtils2.d(
                            msg = { "checkIsAtLeastOSVersion16Dot1, above B, result=$result" },
                            tag = TAG
                        )
                        result
                    }

                    else -> {
                        LogUtils2.d(
                            msg = { "checkIsAtLeastOSVersion16Dot1, below B, return false" },
                            tag = TAG
                        )
                        return@runCatching false
                    }
                }
            }
            .onFailure {
                LogUtils2.e(
                    msg = { "checkIsAtLeastOSVersion16Dot1 error, return false, msg:${it.message}" },
                    tag = TAG
                )
            }
            .getOrElse { return false }
    }

    @Volatile
    private var buildType: String? = null

    @JvmStatic
    fun initBuildType(context: Context?) {
        // A null context skips the lookup. The empty check below still runs, so the value ends up
        // as "release" if nothing was stored before.
        context?.apply {
            try {
                val application =
                    this.packageManager.getApplicationInfo(this.packageName, PackageManager.GET_META_DATA)
                // A null meta-data bundle throws inside this try, and it is logged like any other
                // exception.
                buildType = application.metaData.getString("APP_BUILD_TYPE")
            } catch (e: Exception) {
                LogUtils2.e(msg = { "getAPPBuildType exception: ${e.message}" }, tag = TAG)
            }
        }
        // Ensures buildType is never empty after this method returns. For example, a manifest
        // without APP_BUILD_TYPE makes isReleaseBuild true.
        if (TextUtils.isEmpty(buildType)) {
            LogUtils2.fe(msg = "getAPPBuildType error: build type is empty", tag = TAG)
            buildType = "release"
        }
    }

    /**
     * 构建类型是否为 oapm
     */
    @JvmStatic
    fun isOapmBuild(context: Context?): Boolean {
        // The context is used only on the first call while buildType is empty. Later calls compare
        // against the cached value.
        return if (TextUtils.isEmpty(buildType)) {
            initBuildType(context)
            "oapm" == buildType
        } else {
            "oapm" == buildType
        }
    }

    /**
     * 构建类型是否为 debug
     */
    @JvmStatic
    fun isDebugBuild(context: Context?): Boolean {
        return if (TextUtils.isEmpty(buildType)) {
            initBuildType(context)
            "debug" == buildType
        } else {
            "debug" == buildType
        }
    }

    /**
     * 构建类型是否为 release
     */
    @JvmStatic
    fun isReleaseBuild(context: Context?): Boolean {
        return if (TextUtils.isEmpty(buildType)) {
            initBuildType(context)
            "release" == buildType
        } else {
            "release" == buildType
        }
    }

    @JvmStatic
    fun getVersionName(pkg: String): String {
        var versionName = ""
        // Gives "" when the package is not installed, the lookup throws, or versionName is null.
        // The failure is logged.
        runCatching { versionName = UmsEnv.applicationContext.packageManager.getPackageInfo(
            pkg,
            PackageManager.GET_META_DATA
        )?.versionName ?: "" }
            .onFailure { LogUtils2.e(msg = { "getVersionName error : " }, throwable = it, tag = TAG) }
        LogUtils2.d(msg = { "getVersionName pkg = $pkg, versionName = $versionName" }, tag = TAG)
        return versionName
    }
    /**
     * Reads an int meta-data value of another package's application; defaultValue when the package
     * or the value is missing.
     */
    @JvmStatic
    fun getMetaData(context: Context, defaultValue: Int, pkg: String, key: String): Int =
        runCatching {
            // A null meta-data bundle or any exception becomes null, which is then replaced by
            // defaultValue with no log. Bundle.getInt also returns defaultValue when the key is
            // absent.
            context.packageManager.getApplicationInfo(pkg, PackageManager.GET_META_DATA).metaData?.getInt(key, defaultValue)
        }.getOrNull() ?: defaultValue

    @JvmStatic
    fun isSupportAiSetting(): Boolean {
        // && short-circuits, so AiSettingChecker is consulted only on OS 16 or later.
        return (isAboveOsVersion16() && !AiSettingChecker.isChinaAreaWithoutAiSetting()).also {
            LogUtils2.d(msg = { "isSupportAISetting isSupport = $it" }, tag = TAG)
        }
    }

}
