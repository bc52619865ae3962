package com.oplus.seedling.framework.manager

import android.content.Context
import app.defaultservice.UpkEntityHelper
import com.garsatia.server.content.upkmanage.entity.UpkEntity
import com.oplus.seedling.common.log.SDPLog
import com.oplus.seedling.sdk.seedling.SeedlingIntent
import upk.dao.UpkDaoProxy

/** Finds the installed upk that a card of a service loads. */
internal object UpkEntityFetcher {
    private const val TAG = "UpkEntityFetcher"

    /** The upk of [serviceId] that the content SDK installed, null when it has none. */
    fun fetchFromStaticSdk(methodSign: String, serviceId: String): UpkEntity? =
        UpkDaoProxy().selectByServiceId(serviceId).also {
            SDPLog.i(TAG, "$methodSign,fetchFromStaticSdk serviceId:$serviceId, found:${it != null}")
        }

    /**
     * The launcher's (entrance code 2) card that the user picked, loaded first after the unlock,
     * takes the upk saved for it, as the content SDK may not answer yet; the others the content SDK's.
     */
    fun fetch(
        entranceCode: Int,
        isUserSelected: Boolean,
        isFirstLoadAfterUnlocked: Boolean,
        context: Context,
        serviceId: String,
        recommendUniqueKey: String,
        isFromCache: Boolean,
        intent: SeedlingIntent,
    ): UpkEntity? {
        if (entranceCode == 2 && isUserSelected && isFirstLoadAfterUnlocked && !isFromCache) {
            UpkEntityHelper.loadUpkEntityFromCache(context, serviceId)?.let { return it }
        }
        return fetchFromStaticSdk(recommendUniqueKey, serviceId)
    }
}
