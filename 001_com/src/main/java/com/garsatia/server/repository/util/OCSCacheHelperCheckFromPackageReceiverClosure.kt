/*
 * Rechecks one package's seedling card content providers and updates OcsCacheHelper's shared cache
 * to match. It does this while holding the helper's cacheLock write lock. A package with a
 * matching provider goes on to checkPackagePermission, and a package without one is removed from
 * the cache.
 */
package com.garsatia.server.repository.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.oplus.ums.common.logger.LogUtils2
import kotlin.concurrent.write
import kotlinx.coroutines.CoroutineScope

/**
 * As a suspend (CoroutineScope) -> Unit, an instance can be passed where such a block is expected.
 * The scope argument is ignored.
 */
class OCSCacheHelperCheckFromPackageReceiverClosure(
    private val context: Context,
    private val pkg: String
) : suspend (CoroutineScope) -> Unit {

    // Rescans a single package's seedling card providers while holding the cache write lock.
    override suspend fun invoke(scope: CoroutineScope) {
        OcsCacheHelper.cacheLock.write {
            LogUtils2.info("OCSCacheHelper", "checkFromPackageReceiver, start scan single pkg: $pkg")
            val mIntent = Intent().apply {
                action = "com.oplus.seedling.action.SEEDLING_CARD"
                setPackage(pkg)
            }
            // A null packageManager gives a null list, which takes the removal branch, the same as
            // an empty list.
            val queryIntents = context.packageManager?.queryIntentContentProviders(mIntent, PackageManager.GET_META_DATA)
            LogUtils2.info("OCSCacheHelper", "checkFromPackageReceiver scanSingle resolvedInfo size = ${queryIntents?.size}")
            if (queryIntents != null && queryIntents.isNotEmpty()) {
                OcsCacheHelper.checkPackagePermission(context, pkg)
            } else {
                OcsCacheHelper.cache.remove(pkg)
                LogUtils2.error("OCSCacheHelper", "checkFromPackageReceiver resolvedInfo is empty,pkg = $pkg")
            }
        }
    }
}
