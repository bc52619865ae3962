package util

import android.content.Context
import android.content.Intent

/**
 * Whether the UMS card service is reached through its provider alone: the UMS app has no card
 * component service to bind, so the client proxy runs without the binder proxy.
 */
object UmsLiteChecker {
    private const val UMS_PACKAGE = "com.oplus.garsatia.ums"
    private const val UMS_CARD_SERVICE = "com.oplus.garsatia.ums.cardservice.service.CardComponentService"

    fun check(context: Context?): Boolean {
        val packageManager = context?.packageManager ?: return false
        return packageManager.resolveService(Intent().setClassName(UMS_PACKAGE, UMS_CARD_SERVICE), 0) == null
    }
}
