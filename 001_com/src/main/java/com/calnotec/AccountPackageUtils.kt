/*
 * Works out which account app package on the device serves the account provider, and reads that
 * package's version code. getAccountPackageName tries four sources in order: a cached value,
 * BinderProvider's answer, the package that owns the fixed provider authority, and then a fixed
 * list of installed packages. The first answer found is stored in one process-wide field and
 * returned on every later call. getAccountPackageVersion builds on that name.
 */
package com.calnotec

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.platform.usercenter.common.constants.AcConstants
import com.platform.usercenter.common.util.AcLogUtil
import com.platform.usercenter.tools.ApkInfoHelper

object AccountPackageUtils {
    /**
     * Null until the first lookup finishes. Once it is set, even to the empty string,
     * getAccountPackageName returns it at once and never searches again in this process.
     */
    private var cachedPackageName: String? = null

    /**
     * Returns true only when getPackageInfo succeeds. Any exception gives false, including the
     * NameNotFoundException for a missing package and the NullPointerException that !! throws for
     * a null name.
     */
    fun isPackageInstalled(context: Context, packageName: String?): Boolean {
        return try {
            context.packageManager.getPackageInfo(packageName!!, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: Exception) {
            false
        }
    }

    @JvmStatic
    fun getAccountPackageName(context: Context): String {
        // 先使用缓存
        cachedPackageName?.let {
            return it
        }

        // 单例Application Context
        val appContext = context.applicationContext
        // A non-null package from BinderProvider wins over every later source and is cached.
        BinderProvider.getProviderPackage(appContext)?.let {
            cachedPackageName = it
            return it
        }

        // On Android 13 and later the provider query takes its flags as ComponentInfoFlags, and older
        // releases pass them as an int.
        val providerInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.packageManager.resolveContentProvider("com.usercenter.authorities.provider.open", PackageManager.ComponentInfoFlags.of(0))
        } else {
            appContext.packageManager.resolveContentProvider("com.usercenter.authorities.provider.open", 0)
        }

        // The owner of the resolved provider is used only when the authority resolved to a
        // provider.
        providerInfo?.packageName?.let {
            cachedPackageName = it
            return it
        }

        // This is the last resort: the first installed package in this fixed order wins. If none
        // of the packages is installed, the empty string is cached and returned.
        val packageName: String = if (ApkInfoHelper.hasAPK(appContext, AcConstants.getPackageNameNewUserCenterXor8())) {
            AcConstants.getPackageNameNewUserCenterXor8()
        } else if (ApkInfoHelper.hasAPK(appContext, AcConstants.getHTPackageName())) {
            AcConstants.getHTPackageName()
        } else if (ApkInfoHelper.hasAPK(appContext, AcConstants.getGreenPackageName())) {
            AcConstants.getGreenPackageName()
        } else if (ApkInfoHelper.hasAPK(appContext, AcConstants.PACKAGE_NAME_OPUSERCENTER)) {
            AcConstants.PACKAGE_NAME_OPUSERCENTER
        } else if (ApkInfoHelper.hasAPK(appContext, AcConstants.PACKAGE_NAME_OPS_ACCOUNT)) {
            AcConstants.PACKAGE_NAME_OPS_ACCOUNT
        } else if (ApkInfoHelper.hasAPK(
                appContext,
                AcConstants.getPackageNameNewAccountUserCenterXor8()
            )
        ) {
            AcConstants.getPackageNameNewAccountUserCenterXor8()
        } else {
            ""
        }
        cachedPackageName = packageName
        return packageName
    }

    @JvmStatic
    fun getAccountPackageVersion(context: Context): Int {
        // The version belongs to whichever package the lookup chose. If that name is empty or not
        // installed, getPackageInfo throws, the error is logged and 0 is returned.
        val packageName = getAccountPackageName(context)
        val packageManager = context.packageManager
        var versionCode = 0
        try {
            val info = packageManager.getPackageInfo(packageName, 0)
            versionCode = info.versionCode
        } catch (e: Exception) {
            AcLogUtil.e("AcApkUtils", "getAccountPkgVersion failed! exception: $e")
        }

        return versionCode
    }
}
