/*
 * Grants URI read access to a fixed list of packages, trying a reflective per-user grant first for
 * the system UI package. grantUriPermissions walks targetPackages in order. Only the system UI
 * entry goes through grantUriToUser, and only a false result from it leads to the ordinary package
 * grant for that entry. The reflective class and method are looked up by name at runtime.
 */
package app.fileutil

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.oplus.ums.common.logger.LogUtils2
import java.lang.reflect.InvocationTargetException

/**
 * Uri权限,对外暴露了接口：grantUriPermissions
 *
 */
object UriPermissionUtils {
    // 需要授予Uri访问权限的包名
    @JvmField
    val targetPackages = arrayOf(
        "com.android.systemui",
        "com.coloros.assistantscreen",
        "com.android.launcher",
        "com.oplus.garsatia.ums",
        "com.oplus.secondaryhome",
        "com.oplus.seedling.hostapp",
        "com.oplus.notificationmanager",
        "com.heytap.health",
        "com.heytap.health.international",
        "com.realme.linkcn",
        "com.realme.link",
        "com.oplus.garsatia.servicegovern"
    )

    /**
     *  临时授权给固定包名：FLAG_GRANT_READ_URI_PERMISSION & FLAG_GRANT_PERSISTABLE_URI_PERMISSION & FLAG_GRANT_PREFIX_URI_PERMISSION
     *  systemui 优先按用户授权，失败时再按包名授权
     */
    @JvmStatic
    fun grantUriPermissions(context: Application, uri: Uri) {
        targetPackages.forEach {
            if (it != "com.android.systemui" || !grantUriToUser(
                    context,
                    uri
                )
            ) {
                // PERSISTABLE lets the receiver keep the grant through
                // takePersistableUriPermission, and PREFIX extends it to every URI whose path
                // starts with this one.
                context.grantUriPermission(it, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or Intent.FLAG_GRANT_PREFIX_URI_PERMISSION)
            }
        }
    }

    /**
     * 给其他用户空间授权Uri使用权
     * 自定义接口封装 在OplusActivityManager中grantUriPermissionToUser
     */
    @Suppress("PrivateApi", "TooGenericExceptionCaught", "EmptyCatchBlock")
    @JvmStatic
    fun grantUriToUser(context: Application, uri: Uri): Boolean {
        LogUtils2.info("UriPermissionUtils", "need grantUriPermissionToUser:$uri")
        try {
            val aClass = Class.forName("android.app.OplusActivityManager")
            val manager = aClass.newInstance()
            val method = aClass.getDeclaredMethod(
                "grantUriPermissionToUser",
                Context::class.java,
                String::class.java,
                Uri::class.java,
                Integer.TYPE,
                Integer.TYPE
            )
            // Reaching the next line means invoke returned without throwing. The invoked method's
            // return value is not read, so true reports only that no exception occurred.
            method.invoke(manager, context, "com.android.systemui", uri, 1, 0)
            LogUtils2.info("UriPermissionUtils", "grantUriPermissionToUser success......")
            return true
        } catch (e: ClassNotFoundException) {
            LogUtils2.error("grantUriPermission error:" + e.message)
        } catch (e: NoSuchMethodException) {
            LogUtils2.error("grantUriPermission error:" + e.message)
        } catch (e: IllegalAccessException) {
            LogUtils2.error("grantUriPermission error:" + e.message)
        } catch (e: InvocationTargetException) {
            LogUtils2.error("grantUriPermission error:" + e.message)
        }
        // Each caught exception ends here, so the caller falls back to a plain package grant.
        return false
    }

}
