/*
 * Computes the entry bit mask a decision result may show, starting from the result's supportEntry
 * and narrowing it by the matching ServiceSwitchEntity. getEntry looks the switch up by subdomain
 * plus a brand code, which is taken from the seedling cache when the result has none, then picks a
 * filter by supportType. The filters combine two checks, isSwitchEnabled and isSubDomainEnabled.
 * Bits are cleared with the pattern x and (x xor m), which keeps only the bits of x that lie
 * outside m.
 */
package com.garsatia.server.decision.util

import com.garsatia.server.common.utils.DeviceSupportUtil
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.common.utils.ServiceCheckUtils
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import com.garsatia.server.repository.db.service_govern_db.entity.ServiceSwitchEntity
import com.garsatia.server.servicedecision.userbehavior.UserBehaviorDataManager
import executor.ExecutorProvider
import kotlinx.coroutines.runBlocking
import context.AppContextHolder
import cloud.CloudEntityManager

/**
 * 过滤得到指定入口信业务产物信息
 */
object DecisionEntryUtils {

    private const val TAG = "DecisionEntryUtils"

    @JvmStatic
    private fun isSwitchEnabled(serviceSwitch: ServiceSwitchEntity): Boolean {
        // Both switch fields must equal exactly 1; any other value, including 0 or a negative,
        // counts as off.
        return serviceSwitch.domainSwitch == 1 && serviceSwitch.brandSwitch == 1 &&
            ServiceCheckUtils.isSupported(AppContextHolder.getContext())
    }

    @JvmStatic
    private fun isSubDomainEnabled(
        resultInfo: ResultEntity,
        serviceSwitch: ServiceSwitchEntity,
    ): Boolean {
        val supportNRT = serviceSwitch.subDomainSwitch == 1
        // A supported device with the subdomain switch not 1 passes only services listed in
        // CodeList.codes. An unsupported device with that switch not 1 always fails, because the
        // else branch requires supportNRT.
        return if (DeviceSupportUtil.isSupported(AppContextHolder.getContext()) && !supportNRT) {
            CodeList.codes.contains(resultInfo.serviceId)
        } else {
            supportNRT && (UserBehaviorDataManager.getInstance().isBreenoEnabled() ||
                DeviceSupportUtil.isSupported(AppContextHolder.getContext()) &&
                CodeList.codes.contains(resultInfo.serviceId))
        }
    }

    @JvmStatic
    private fun filterSupportEntry(resultInfo: ResultEntity, serviceSwitch: ServiceSwitchEntity): Int {
        return if (!isSwitchEnabled(serviceSwitch)) {
            // Keeps only the supportEntry bits outside 0xffc; for example, supportEntry 0x1005
            // gives 0x1001.
            resultInfo.supportEntry and (resultInfo.supportEntry xor 0xffc)
        } else if (serviceSwitch.closeEntry > 0) {
            // Equals supportEntry with the closeEntry bits cleared; for example, supportEntry
            // 0b0110 with closeEntry 0b0100 gives 0b0010.
            resultInfo.supportEntry and
                (serviceSwitch.closeEntry xor resultInfo.supportEntry) and resultInfo.supportEntry
        } else {
            resultInfo.supportEntry
        }
    }

    @JvmStatic
    fun getEntry(resultEntity: ResultEntity, serviceSwitchMap: Map<String, ServiceSwitchEntity>): Int = runBlocking(ExecutorProvider.governDefaultDispatcher()) {
        val entry = resultEntity.supportEntry
        // A null brand code is appended as the text "null". With no matching switch, or with
        // typeFlag -1, the mask comes back unfiltered.
        val serviceSwitch = serviceSwitchMap[resultEntity.subDomain + getValidBrandCode(resultEntity)]
            ?: return@runBlocking entry
        if (serviceSwitch.typeFlag == -1) {
            return@runBlocking entry
        }
        LogUtils2.info("DecisionEntryUtils", "getEntry," +
            "subdomain=${serviceSwitch.subDomain},supportType=${serviceSwitch.supportType} $entry")
        val filterResult = when (serviceSwitch.supportType) {
            1 -> if (isSubDomainEnabled(resultEntity, serviceSwitch)) {
                resultEntity.supportEntry
            } else {
                0
            }

            2 -> filterSupportEntry(resultEntity, serviceSwitch)
            3 -> {
                when {
                    // The first branch that holds wins; when neither check passes, the result is
                    // 0.
                    isSubDomainEnabled(resultEntity, serviceSwitch) && isSwitchEnabled(serviceSwitch) -> {
                        // 全能力出码
                        LogUtils2.info(TAG, "support all.")
                        filterSupportEntry(resultEntity, serviceSwitch)
                    }

                    isSubDomainEnabled(resultEntity, serviceSwitch) && !isSwitchEnabled(serviceSwitch) -> {
                        LogUtils2.info(TAG, "support xiaobu.")
                        // 小布能力
                        (resultEntity.supportEntry xor 0xffc) and resultEntity.supportEntry
                    }

                    !isSubDomainEnabled(resultEntity, serviceSwitch) && isSwitchEnabled(serviceSwitch) -> {
                        LogUtils2.info(TAG, "support nordeVia.")
                        // 真流体能力
                        (resultEntity.supportEntry xor
                            (serviceSwitch.closeEntry + 4099)) and resultEntity.supportEntry
                    }

                    else -> 0
                }
            }
            else -> {
                // Any other supportType gates only card types 1 and 2 on the subdomain check,
                // giving the full mask or 0, and leaves other results unchanged.
                if (resultEntity.cardType == 1 || resultEntity.cardType == 2) {
                    LogUtils2.info(TAG, "filter result:${resultEntity.serviceId}" +
                        " type:${resultEntity.cardType}")
                    if (isSubDomainEnabled(resultEntity, serviceSwitch)) {
                        resultEntity.supportEntry
                    } else {
                        0
                    }
                } else {
                    entry
                }
            }
        }
        return@runBlocking filterResult
    }

    @JvmStatic
    private suspend fun getValidBrandCode(resultInfo: ResultEntity): String? {
        var brandCode = resultInfo.brandCode
        if (brandCode.isNullOrEmpty()) {
            // With no cached rows, the method returns null at once.
            CloudEntityManager.getInstance().getSeedlingCacheInfoProvider()
                .queryService(resultInfo.serviceId.orEmpty()).let { seedlingCacheInfoList ->
                    if (seedlingCacheInfoList.isEmpty()) {
                        LogUtils2.warn(TAG, "getEntry, seedlingCacheInfoList is empty.")
                        return null
                    }
                    // Picks the alphabetically smallest non-null brand code; if every row's code
                    // is null, the original null or empty value is kept.
                    val list = seedlingCacheInfoList.map { it.brandCode }.filterNotNull()
                        .sortedBy { it }
                    LogUtils2.info(TAG, "brand code list $list")
                    if (list.isNotEmpty()) {
                        brandCode = list.first()
                    }
                }
        }
        LogUtils2.debug(TAG) { "valid brand code: $brandCode" }
        return brandCode
    }
}
