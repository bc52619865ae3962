/*
 * Ensures the assistant screen package can read the overviews content URI.
 * requestOverviewsPermission first checks whether the assistant already holds read permission on
 * the given URI, or on the default overviews URI when none is given. It asks LocalSeedingUtil for
 * a grant only if that check fails, and logs the outcome.
 */
package com.oplus.ums.card.configuration.repository.local.impl

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.oplus.ums.card.common.CommonUtils
import com.oplus.ums.card.common.log.CardLogger

internal object SeedingSubscriptionHelper {

    private const val SEEDING_SUBSCRIPTION_TAG = "SeedingSubscriptionHelper"

    @JvmField
    val overviewsUri: Lazy<Uri> = lazy {
        Uri.parse("content://com.coloros.assistantscreen.cards.cardauthority/overviews")
    }

    @JvmStatic
    fun requestOverviewsPermission(context: Context,
            uri: String? = null) {
        val uriString = uri ?: overviewsUri.value.toString()
        val grantedForAssistant = CommonUtils.proxyManager.let {
            // The value getCount returns for the assistant package is used as its uid, and -1 or
            // lower counts as not found and therefore not granted.
            val uid = it.getCount("com.coloros.assistantscreen")
            if (uid > -1) {
                // The pid argument is -1, and only a PERMISSION_GRANTED result for the read flag
                // counts as granted.
                context.checkUriPermission(
                    Uri.parse(uriString),
                    -1,
                    uid,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                ).apply {
                    CardLogger.info(
                        SEEDING_SUBSCRIPTION_TAG,
                        "checkUriPermissionForAssistant: $this",
                        false
                    )
                } == PackageManager.PERMISSION_GRANTED
            } else {
                CardLogger.info(
                    SEEDING_SUBSCRIPTION_TAG,
                    "check fail: not find assistant uid.",
                    false
                )
                false
            }
        }
        // An existing grant ends the call without asking LocalSeedingUtil again.
        if (grantedForAssistant) {
            return
        }
        // The grant result is only logged, and the caller gets no return value either way.
        val granted = LocalSeedingUtil.requestGrantOverviewsPermission()
        CardLogger.debug(SEEDING_SUBSCRIPTION_TAG, "checkOverviewPermission granted:$granted")
    }
}
