/*
 * Asks a content provider which packages are authorized and returns the ones that passed.
 * checkPackages copies the input list, sends the package names in a request bundle through the
 * provider's call method, and passes the reply to removeFailedPackages. That method deletes from
 * the copy every package whose error code is not 1001. The result carries the surviving list, the
 * reply bundle as text and an error flag.
 */
package com.oplus.ums.card.middle.ocs

import android.content.ContentProviderClient
import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.oplus.ums.card.common.ExceptionCollectHelper
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.middle.auth.AuthChecker
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class OCSAppUtil : AuthChecker, KoinComponent {

    private val contextLazy: Lazy<Context> = inject()

    override fun checkPackages(checkPackageList: ArrayList<String>): OCSAuthResult {
        // Works on a clone, so the caller's list is never modified and removals happen only on the
        // copy.
        val authPackageList = checkPackageList.clone() as ArrayList<String>
        var isError = false
        var client: ContentProviderClient? = null
        val bundleResult = Bundle()

        CardLogger.debug(TAG, "checkPermissions: size = ${checkPackageList.size}")
        // Empty input returns at once with an empty list, empty reply text and no error, without
        // touching the provider.
        if (checkPackageList.isEmpty()) {
            return OCSAuthResult(authPackageList, "", false)
        }
        val uri = Uri.parse("content://com.oplus.ocs.out.OpenCapabilityProvider/authenticate")
        val bundle = Bundle().apply {
            putStringArray(
                "capability_package_names",
                checkPackageList.toTypedArray()
            )
            putString("capability_client", "CARD_CLIENT")
            putInt("capability_single", 1)
        }
        runCatching {
            // The client reference is stored outside runCatching so that it is closed after either
            // success or failure.
            val providerClient = contextLazy.value.contentResolver.acquireUnstableContentProviderClient(uri)
            client = providerClient
            // The request bundle holds three entries at this point, so this branch turns on
            // whether a client was obtained.
            if (bundle.size() != 0 && null != providerClient) {
                bundleResult.putAll(providerClient.call("capability_permission_method", null, bundle))
                removeFailedPackages(bundleResult, authPackageList)
            } else {
                CardLogger.warn(TAG, "checkPermissions, bundle size: ${bundle.size()}, client: $providerClient")
                val error = "ocs is invalid, ${bundle.size()}, $providerClient"
                ExceptionCollectHelper.encapsulateExceptionMessage(
                    TAG,
                    "checkPermissions",
                    error
                )
                bundle.putString("error_msg", error)
                isError = true
            }
        }.onFailure {
            CardLogger.error(TAG, "execute: e = " + it.message)
            ExceptionCollectHelper.encapsulateExceptionMessage(TAG, "checkPermissions", it.message)
            bundle.putString("error_msg", it.message)
            isError = true
        }
        client?.close()
        return OCSAuthResult(authPackageList, bundleResult.toString(), isError)
    }

    companion object {

        private const val TAG = "OCSAppUtil"

        /**
         * 核验权限事件处理
         *
         * 返回码不为 1001 的包名从列表中移除
         */
        @Suppress("SENSELESS_COMPARISON")
        private fun removeFailedPackages(bundle: Bundle, authPackageList: ArrayList<String>) {
            val captorPermissions = bundle.getStringArray("capability_package_names")
            val captorErrorCodes = bundle.getIntArray("capability_error_codes")
            val captorPermissionsTags = bundle.getIntArray("capability_permissions")
            if (captorPermissions != null && captorErrorCodes != null) {
                // The names and codes are parallel arrays matched by index. For example, names [a,
                // b] with codes [1001, 5] leave only a. If either array is missing, nothing is
                // removed.
                captorPermissions.asList().forEachIndexed { index, packageName ->
                    CardLogger.debugLazy(TAG) { "checkPermissions: $packageName, code: ${captorErrorCodes[index]}, permission: ${captorPermissionsTags?.getOrNull(index)}" } // 记录每个包的授权情况
                    if (captorErrorCodes[index] != 1001
                    ) {
                        authPackageList.remove(packageName)
                    }
                }
            }
            CardLogger.debugLazy(TAG, PermissionAndSubdomainLog(authPackageList, 0))
        }
    }
}
