package ums

import android.content.Context
import android.content.pm.PackageManager

/**
 * Whether the device has the UMS app, whose decision service a card host binds while it shows
 * recommended services.
 */
object UmsSupportUtils {
    private const val UMS_PACKAGE = "com.oplus.garsatia.ums"

    @JvmStatic
    fun isUmsSupport(context: Context?): Boolean {
        val pm = context?.packageManager ?: return false
        return try {
            pm.getPackageInfo(UMS_PACKAGE, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
