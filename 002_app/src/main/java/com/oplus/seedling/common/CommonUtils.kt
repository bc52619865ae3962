package com.oplus.seedling.common

import android.content.Context
import android.os.Build
import android.util.Base64

/** Helpers of the seedling plug-in: encoding of reported values and versions of installed apps. */
object CommonUtils {
    /** Base64 of the text's UTF-8 bytes, so reported lists keep their separators intact. */
    fun encodeText(text: String): String = Base64.encodeToString(text.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

    fun encode(text: String): String = encodeText(text)

    /** The version name of an installed package, "" when it is not installed. */
    fun getVersion(context: Context, packageName: String): String = runCatching {
        context.packageManager.getPackageInfo(packageName, 0).versionName ?: ""
    }.getOrDefault("")

    /** The version code of an installed package, -1 when it is not installed. */
    fun getVersionCode(context: Context, packageName: String): Long = runCatching {
        val info = context.packageManager.getPackageInfo(packageName, 0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else info.versionCode.toLong()
    }.getOrDefault(-1L)
}
