// Written from its callers: the account SDK's helpers for the records of its call chains.
package com.platform.usercenter.common.util

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import com.google.gson.Gson
import com.platform.usercenter.account.ams.ipc.BasicInfoBean
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

object AcEnvUtil {
    /** The package of the app that hosts the SDK. */
    @JvmStatic
    fun getPkgName(context: Context): String = context.packageName

    /** The caller information that each request to the account service carries. */
    @JvmStatic
    fun getBasicInfo(context: Context): BasicInfoBean = BasicInfoBean().apply {
        pkgName = getPkgName(context)
        pkgVersion = getPkgVersion(context)
        sdkVersion = AcAppHelper.getSdkVersionName()
    }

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

    /** A new random id, such as a request's trace id. */
    @JvmStatic
    val uuid: String
        get() = UUID.randomUUID().toString()
}

object AcMD5Util {
    /** The MD5 of the text's UTF-8 bytes, in lower-case hex. */
    @JvmStatic
    fun md5Hex(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}

object AcDeviceUtil {
    /** The region that the device is set to, such as "CN". */
    @JvmStatic
    fun getRegionMark(): String = Locale.getDefault().country
}

object AcDateUtils {
    @JvmStatic
    fun toDateString(millis: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date(millis))
}

object AcBase64Helper {
    /** Decodes a URL-safe Base64 segment, such as a JWT's payload, to text. */
    @JvmStatic
    fun base64Decode(text: String): String = String(Base64.decode(text, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING))
}

object AcJsonUtils {
    private val gson = Gson()

    @JvmStatic
    fun toJson(value: Any?): String = gson.toJson(value)

    @JvmStatic
    fun <T> stringToClass(json: String?, clazz: Class<T>): T? = try {
        gson.fromJson(json, clazz)
    } catch (e: RuntimeException) {
        null
    }
}
