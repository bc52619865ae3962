// Written from its callers: the account SDK's helpers for the records of its call chains.
package com.platform.usercenter.common.util

import android.content.Context
import android.content.pm.PackageManager
import com.google.gson.Gson

object AcEnvUtil {
    /** The version name of the app that hosts the SDK; "" when it can't be read. */
    @JvmStatic
    fun getPkgVersion(context: Context): String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }
}

object AcAppHelper {
    /** The SDK's own version, as the bundled SDK names itself. */
    @JvmStatic
    fun getSdkVersionName(): String = "unspecified"
}

object AcJsonUtils {
    private val gson = Gson()

    @JvmStatic
    fun toJson(value: Any?): String = gson.toJson(value)
}
