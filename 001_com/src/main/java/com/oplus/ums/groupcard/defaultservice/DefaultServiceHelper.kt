/*
 * Decides which default-service list to hand to dataCallback, choosing between a JSON string
 * passed to invoke and a JSON asset bundled with the app. The remote list is used only when its
 * version is higher than the local one. Card config info is then looked up once for all service
 * ids and attached to each compose and optional service. Optional services with neither a config
 * match nor a positive ServiceAvailabilityChecker result are dropped. Default entries left with no
 * optional services are removed before the callback fires.
 */
package com.oplus.ums.groupcard.defaultservice

import android.content.Context
import com.google.gson.Gson
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.oplus.ums.groupcard.defaultservice.bean.DefaultServiceEntity
import com.oplus.ums.groupcard.defaultservice.bean.DefaultServiceListEntity
import com.oplus.ums.groupcard.defaultservice.utils.CardPreviewHelper
import java.io.InputStreamReader

private const val TAG = "DefaultServiceHelper"

class DefaultServiceHelper(private val context: Context, private val dataCallback: (DefaultServiceListEntity?) -> Unit) : (String?) -> Unit {
    override fun invoke(jsonValue: String?) {
        LogUtils.d(
            TAG,
            "getDefaultServices rus jsonValue = $jsonValue"
        )
        // A null or empty string leaves the remote list null, so the local asset is used.
        val rusServiceListEntity = if (!jsonValue.isNullOrEmpty()) {
            Gson().fromJson(jsonValue, DefaultServiceListEntity::class.java)
        } else {
            null
        }
        val localServiceListEntity = loadLocalDefaultServices(context)
        // A missing list or missing version counts as 0 on either side.
        val localVersion = localServiceListEntity?.version ?: 0
        val rusVersion = rusServiceListEntity?.version ?: 0
        LogUtils.i(
            TAG,
            "getDefaultServices localVersion = $localVersion, rusVersion = $rusVersion"
        )
        // A tie keeps the local list. For example, local 3 and remote 3 gives local, while remote
        // 4 gives remote. If both are null, null passes through every later step to the callback.
        val serviceListEntity = if (rusServiceListEntity == null || rusVersion <= localVersion) {
            localServiceListEntity
        } else {
            rusServiceListEntity
        }

        //拼接cardConfigInfo
        val composeServiceIds = serviceListEntity?.getServicesId()
        LogUtils.i(TAG, "getServicesId: $composeServiceIds")
        // A single lookup covers every id, and a null id string becomes empty. Each service below
        // is matched against this in-memory list.
        val allComposeCardInfo =
            ServiceAvailabilityChecker.cardConfigHelper.getCardConfigList(context, composeServiceIds ?: "")
        LogUtils.i(
            TAG,
            "getCardConfigList size: ${allComposeCardInfo.size}"
        )
        serviceListEntity?.defaultServiceList?.forEach {
            // A match needs the same serviceId, the same size, and a non-empty name or preview.
            // The first match wins, and no match sets null. Compose services are only annotated,
            // never removed.
            it.composeServices?.forEach { service ->
                service.cardConfigInfo =
                    allComposeCardInfo.firstOrNull { cardInfo -> cardInfo.serviceId == service.serviceId && cardInfo.size == service.size && (cardInfo.name.isNullOrEmpty().not() || cardInfo.preview.isNullOrEmpty().not()) }
                LogUtils.i(
                    TAG,
                    "composeServices serviceId=${service.serviceId}, size=${service.size}, cardConfigInfo: ${service.cardConfigInfo}"
                )
                CardPreviewHelper.showServiceCardInstallToastIfApkNotInstalled(
                    context,
                    service.cardConfigInfo
                )
            }

            // The flag becomes true once any optional service has a non-null secondHandStatus, and
            // it stays true. It is copied to shouldFilter after the loop.
            var hasSecondHandStatus = false
            //拼接cardConfigInfo，并过滤不可用的卡片服务
            it.optionalServices = it.optionalServices?.filter { service ->
                service.cardConfigInfo =
                    allComposeCardInfo.firstOrNull { cardInfo -> cardInfo.serviceId == service.serviceId && cardInfo.size == service.size && (cardInfo.name.isNullOrEmpty().not() || cardInfo.preview.isNullOrEmpty().not()) }
                if (!hasSecondHandStatus && service.secondHandStatus != null) {
                    //如果有二手状态，则需要过滤
                    hasSecondHandStatus = true
                }
                LogUtils.i(
                    TAG,
                    "optionalServices serviceId=${service.serviceId}, size=${service.size}, shouldFilter=$hasSecondHandStatus, cardConfigInfo: ${service.cardConfigInfo}"
                )
                CardPreviewHelper.showServiceCardInstallToastIfApkNotInstalled(
                    context,
                    service.cardConfigInfo
                )
                // A service with attached config is always kept. Without config, it survives only
                // if the checker reports it available, so with current rules only the weather id
                // can survive.
                return@filter service.cardConfigInfo != null || ServiceAvailabilityChecker.isServiceAvailable(
                    context,
                    service.serviceId
                )
            }?.toCollection(ArrayList())
            it.shouldFilter = hasSecondHandStatus
            // This runs after optionalServices and shouldFilter have been replaced for this entry.
            it.updateComposeServiceConfigInfoInvalid(context)
        }

        //过滤没有可选服务的默认服务
        serviceListEntity?.defaultServiceList?.let { defaultService ->
            val filterService = mutableListOf<DefaultServiceEntity>()
            defaultService.forEach {
                LogUtils.i(
                    TAG,
                    "filter defaultServiceEntity, optionalServices size=${it.optionalServices?.size}"
                )
                // Entries whose optionalServices is null or empty are dropped. For example, three
                // entries where one has an empty list leaves two.
                if (it.optionalServices?.isNotEmpty() == true) {
                    filterService.add(it)
                }
            }
            serviceListEntity.defaultServiceList = filterService
        }

        // The callback runs on whichever thread called invoke, and it may receive null.
        dataCallback.invoke(serviceListEntity)
    }

    /**
     * 加载本地默认服务
     */
    private fun loadLocalDefaultServices(context: Context): DefaultServiceListEntity? {
        var defaultServiceListEntity: DefaultServiceListEntity? = null
        // Any exception from opening, reading or parsing the asset is caught and logged here.
        val isLoadAssetsLocation = kotlin.runCatching {
            context.assets.open("app_ums_group_card_default_services.json").use { inStream ->
                val reader = InputStreamReader(inStream)
                defaultServiceListEntity =
                    Gson().fromJson(reader, DefaultServiceListEntity::class.java)
                LogUtils.i(
                    TAG,
                    "loadLocalDefaultServices serviceListEntity: $defaultServiceListEntity"
                )
            }
        }.onFailure {
            LogUtils.e(TAG, "loadLocalDefaultServices error:${it.message}")
        }
        // The parsed list is returned only on success; any failure yields null.
        return if (isLoadAssetsLocation.isSuccess) {
            defaultServiceListEntity
        } else {
            null
        }
    }
}
