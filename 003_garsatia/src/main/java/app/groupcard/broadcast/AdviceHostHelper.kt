/*
 * Picks which package and content URI serve advice. On the combined version it chooses between the
 * UMS host and the scene service, and otherwise it uses the assistant screen. isUmsHost makes that
 * choice by reading the "advice_host" metadata of two installed packages. Its answer is kept in a
 * volatile field until clearCache resets it. Both getters call isUmsHost only in the combined
 * branch, so only there is the cache ever filled.
 */
package app.groupcard.broadcast

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import app.groupcard.permission.StatusHelper
import com.oplus.groupcard.plugin.utils.GCPLog

object AdviceHostHelper {
    /**
     * A null value means no answer has been computed yet. Volatile makes a value stored by one
     * thread visible to the others.
     */
    @Volatile
    private var cachedResult: Boolean? = null

    /**
     * 获取当前 advice 所属 host 包名
     * @param context Context context
     */
    @JvmStatic
    fun getAdvicePackage(context: Context) = when {
        StatusHelper.isCombineVersion(context) ->
            if (isUmsHost(context)) {
                "com.oplus.garsatia.ums"
            } else {
                "com.coloros.sceneservice"
            }
        else -> "com.coloros.assistantscreen"
    }

    /**
     * 获取当前 advice 所属 uri
     * @param context Context context
     */
    @JvmStatic
    fun getAdviceUri(context: Context) = Uri.parse(when {
        StatusHelper.isCombineVersion(context) ->
            if (isUmsHost(context)) {
                "content://com.oplus.advice.settings.combine.external.ums"
            } else {
                "content://com.oplus.advice.settings.combine.external.pas"
            }
        else -> "content://com.oplus.advice.settings"
    })

    /**
     * 判断 advice 是否运行在 garsatia.ums
     * 会缓存开机后第一次调用的结果，直到 [clearCache] 被调用
     * @param context Context context
     */
    @JvmStatic
    fun isUmsHost(context: Context): Boolean {
        // After the first computation, every call returns the stored value without querying
        // PackageManager.
        cachedResult?.let { return it }
        // A package that is not installed makes getApplicationInfo throw. runCatching turns that
        // into a failure that is logged below rather than thrown to the caller.
        val pas = runCatching {
            val appInfo = context.packageManager.getApplicationInfo(
                "com.coloros.sceneservice",
                PackageManager.GET_META_DATA
            )
            // A missing metadata bundle, a missing key or a non-String value all give "".
            appInfo.metaData?.get("advice_host") as? String ?: ""
        }
        val appExtTag = "AppExt"
        pas.onFailure {
            GCPLog.e(
                appExtTag, "getMetaDataFromApp NameNotFoundException", throwable = it
            )
        }
        // Elvis binds tighter than ==, so this reads (value ?: "") == "ums". A failed lookup gives
        // null, then "", then false.
        val sceneIsUms = pas.getOrNull() ?: "" == "ums"
        val ums = runCatching {
            val appInfo = context.packageManager.getApplicationInfo(
                "com.oplus.garsatia.ums",
                PackageManager.GET_META_DATA
            )
            appInfo.metaData?.get("advice_host") as? String ?: ""
        }
        ums.onFailure { GCPLog.e("AppExt", "getMetaDataFromApp NameNotFoundException", throwable = it) }
        val umsIsUms = ums.getOrNull() ?: "" == "ums"
        // The result is true only when both packages declare "ums". For example, if the scene
        // service says "ums" and the UMS package is missing, the result is false.
        val climb = sceneIsUms && umsIsUms
        // A false result from failed lookups is cached as well, so a package installed later is
        // not noticed until clearCache runs.
        cachedResult = climb
        return climb
    }

    /**
     * 手动清除缓存
     */
    @JvmStatic
    fun clearCache() {
        cachedResult = null
    }
}
