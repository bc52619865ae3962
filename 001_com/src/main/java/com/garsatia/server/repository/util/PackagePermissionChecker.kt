package com.garsatia.server.repository.util

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.oplus.ums.common.logger.LogUtils2

/**
 * Asks the open-capability service (OCS) which of the given packages may offer cards, in the same
 * call that the card middle's OCSAppUtil makes: one result per package the service answers for,
 * 1001 meaning authorised. No answer (no service, a failed call) gives an empty list.
 */
object PackagePermissionChecker {
    private const val TAG = "PackagePermissionChecker"
    private val OCS_URI = Uri.parse("content://com.oplus.ocs.out.OpenCapabilityProvider/authenticate")

    fun checkPermissions(context: Context, pkgs: List<String>): List<OcsCacheHelper.CheckedPkgBean> {
        if (pkgs.isEmpty()) return emptyList()
        val request = Bundle().apply {
            putStringArray("capability_package_names", pkgs.toTypedArray())
            putString("capability_client", "CARD_CLIENT")
            putInt("capability_single", 1)
        }
        val client = context.contentResolver.acquireUnstableContentProviderClient(OCS_URI)
        if (client == null) {
            LogUtils2.logError(TAG, "checkPermissions: ocs is invalid")
            return emptyList()
        }
        return runCatching {
            val reply = client.call("capability_permission_method", null, request) ?: Bundle()
            val names = reply.getStringArray("capability_package_names")
            val codes = reply.getIntArray("capability_error_codes")
            val now = System.currentTimeMillis()
            if (names == null || codes == null) {
                emptyList()
            } else {
                names.indices.filter { it < codes.size }
                    .map { OcsCacheHelper.CheckedPkgBean(names[it], codes[it], now) }
            }
        }.onFailure {
            LogUtils2.logError(TAG, "checkPermissions: e = ${it.message}")
        }.getOrDefault(emptyList()).also { client.close() }
    }
}
