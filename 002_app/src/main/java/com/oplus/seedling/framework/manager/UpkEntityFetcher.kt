package com.oplus.seedling.framework.manager

import android.content.Context
import app.defaultservice.UpkEntityHelper
import com.garsatia.server.content.decision.DecisionCenter
import com.garsatia.server.content.sdk.StaticSdk
import com.garsatia.server.content.upkmanage.base.UpkBusiness
import com.garsatia.server.content.upkmanage.entity.UpkEntity
import com.garsatia.server.content.utils.UpkHashRecorder
import com.oplus.seedling.common.log.SDPLog
import com.oplus.seedling.sdk.seedling.SeedlingIntent
import java.io.File

/** Finds the installed upk that a card of a service loads. */
internal object UpkEntityFetcher {
    private const val TAG = "UpkEntityFetcher"

    /**
     * The upk of [serviceId] from the content SDK: the installed one while it is the one that the card service
     * offers (its provider's upk row, at the decided version), else that one copied and installed; the installed
     * one when the card service offers none or its install fails; null when there is none.
     */
    fun fetchFromStaticSdk(methodSign: String, serviceId: String): UpkEntity? {
        val business = UpkBusiness.instance ?: synchronized(UpkBusiness) {
            UpkBusiness.instance ?: UpkBusiness().also { UpkBusiness.instance = it }
        }
        val context = StaticSdk.context()
        val upkEntity = synchronized(business.serviceIdLocks.getOrPut(serviceId) { Any() }) {
            val installed = business.upkRoomImpl.selectByServiceId(serviceId)
            val upkInfo = business.queryUpkInfo(context, serviceId, DecisionCenter.getVersionByServiceId(serviceId))
            if (upkInfo == null || installed != null && installed.versionCode == upkInfo.versionCode &&
                !UpkHashRecorder.isHashChanged(serviceId, upkInfo.upkHash) && File(installed.filesDirectoryPath.orEmpty()).isDirectory
            ) {
                installed
            } else {
                business.installUpk(context, upkInfo)?.also {
                    synchronized(UpkHashRecorder::class.java) { UpkHashRecorder.hashMap[serviceId] = upkInfo.upkHash }
                } ?: installed
            }
        }
        SDPLog.i(TAG, "$methodSign,fetchFromStaticSdk serviceId:$serviceId, found:${upkEntity != null}")
        return upkEntity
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
