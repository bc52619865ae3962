package util

import android.content.Context

/**
 * Whether this device's card service is the UMS one: the UMS app answers on its card-service client
 * provider (else the assistant screen's card service serves the host).
 */
object UmsSupport {
    private const val UMS_CLIENT_PROVIDER = "com.oplus.garsatia.ums.cardservice.provider.CardServiceClientProvider"

    fun isUmsLite(context: Context?): Boolean =
        context?.packageManager?.resolveContentProvider(UMS_CLIENT_PROVIDER, 0) != null
}
