/*
 * Builds a ResultEntity for a seedling card from a DecisionEvent: it loads the seedling info for
 * the event, checks the info's version against the stored upk, and works out group priority,
 * switch type and card config. Because the class is itself a function type `(DecisionEvent) ->
 * ResultEntity?`, callers run it by invoking the instance. If no seedling info is found, it writes
 * error code 2 into the shared errorMap under the event's service id and returns null. Otherwise
 * every field of the result comes from the event, from the seedling info, or from fixed values.
 */
package com.garsatia.server.decision.manager

import com.oplus.ums.card.configuration.data.CardConfigHelper2
import com.garsatia.server.common.utils.GroupPriorityUtils
import com.oplus.ums.common.utils.JsonUtils2
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.content.servicedeploy.internal.DownloadTask
import com.garsatia.server.decision.util.DecisionXUtils
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import com.garsatia.server.repository.util.buildCardConfigJson
import com.garsatia.server.repository.util.getSupportedCardIds
import app.prefs.SharedPrefs
import executor.ExecutorProvider
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.EmptyCoroutineContext
import upk.UpkCheckUtil

private const val TAG = "ServiceDecisionManager"

class SeedlingDecisionAction(
    // 错误码
    val errorMap: LinkedHashMap<String, Int>,
    val decisionManager: ServiceDecisionManager
) : (DecisionEvent) -> ResultEntity? {

    /**
     * runBlocking holds the calling thread until the closure has produced the seedling info, so
     * the whole decision runs synchronously on the caller's thread.
     */
    override fun invoke(event: DecisionEvent): ResultEntity? {
        LogUtils2.log(
            TAG,
            "decideSeedlingService, need find service: ${event.serviceId},action is${event.action}"
        )
        val seedlingInfo = runBlocking(
            EmptyCoroutineContext,
            ServiceDecisionManagerDecideSeedlingServiceResultSeedlingInfoClosure2x1(event)
        )
        if (seedlingInfo == null) {
            val msg = "decideSeedlingService, didn't find seedlingInfo for serviceId: "
            CardConfigHelper2.logMessage(msg, event.serviceId, TAG)
            // A null serviceId is stored under the empty-string key, and a later failure for the
            // same key replaces the earlier code.
            errorMap[event.serviceId ?: ""] = 2
            return null
        }
        // This starts from the event's own flag, and the version check below can only turn it on,
        // never off.
        var forceRebuild = event.forceRebuildSeedling
        val type = seedlingInfo.type
        val versionCode = seedlingInfo.versionCode
        val serviceId = seedlingInfo.serviceId.orEmpty()
        // versionCode校验，不匹配时查询最新的upk对比判断
        if (type == 100) {
            // The version check runs only when type is 100. If no repo info is found, the
            // missing-repo handler is notified and forceRebuild keeps the event's value.
            val repoInfo = DownloadTask.queryUpkWithLock(serviceId, versionCode, true)
            if (repoInfo == null) {
                LogUtils2.log(TAG, "didn't find repoInfo for serviceId: $serviceId")
                UpkCheckUtil.onRepoInfoMissing(
                    serviceId,
                    versionCode.toString()
                )
            } else {
                LogUtils2.log(TAG, "repoInfo versionCode:${repoInfo.versionCode} and seedlingInfo versionCode:$versionCode")
                // A null repo version becomes null here and so never equals a non-null seedling
                // version, which forces a rebuild. For example, seedling 5 against repo 6 also
                // sets it to true.
                if (versionCode != repoInfo.versionCode?.toLong()) {
                    forceRebuild = true
                }
            }
        }
        // The sub domain is tried first; if it is null or has no priority, serviceId is tried, and
        // "4" is the final fallback.
        val groupPriorityJson = seedlingInfo.subDomain?.let { GroupPriorityUtils.getGroupPriority(it) }
            ?: GroupPriorityUtils.getGroupPriority(serviceId) ?: "4"
        val rpkPkgList = SharedPrefs.getStringOr("third_service", "")
        // This is a substring test on the stored string, so with a stored value of "a.b,c.d" a
        // serviceId of "c" also gives 2.
        val switchType = if (rpkPkgList.isNotEmpty() && rpkPkgList.contains(serviceId)) {
            2
        } else {
            0
        }
        if (switchType == 0 && seedlingInfo.brandCode.isNullOrEmpty()) {
            // The job is fire-and-forget on the cached dispatcher: it is not awaited, and nothing
            // it does changes the returned entity.
            GlobalScope.launch(ExecutorProvider.cachedDispatcher(), block = ServiceDecisionManagerUpdateXiaobuChangeClosure())
        }
        // This map is serialized into sgExtraInfo. preload is true only for a non-blank serviceId
        // that appears in the supported card ids; a null list gives false.
        val logExtra = mutableMapOf(
            "remindControl" to seedlingInfo.remindControl,
            "should_focus" to event.shouldFocus,
            "focus_timestamp" to event.focusTimestamp,
            "group_priority" to groupPriorityJson,
            "preload" to (serviceId.isNotBlank() && getSupportedCardIds()?.contains(
                serviceId
            ) == true),
            "brand_code" to seedlingInfo.brandCode,
            "switchType" to switchType
        )
        // The lambda supplies the event params, with null replaced by an empty string.
        val compileParams = DecisionXUtils.compileParams(event.intentId, serviceId, type) { event.params.orEmpty() }
        // serviceId and cardConfig use the event's service id, not the seedling info's.
        // seedlingType maps "immediate" to 2, and any other value, null included, to 1.
        return ResultEntity(
            serviceId = event.serviceId ?: "",
            cardType = seedlingInfo.type,
            supportSize = seedlingInfo.supportSize,
            score = event.score,
            supportEntry = seedlingInfo.supportEntry,
            param = compileParams,
            timestamp = event.timestamp,
            intentSrc = event.params,
            hostPackage = seedlingInfo.hostName,
            version = versionCode,
            name = seedlingInfo.name,
            url = seedlingInfo.url,
            subDomain = seedlingInfo.subDomain,
            domain = event.domain,
            available = 1,
            isParamsSendToSeedling = if (event.isSend) 1 else 0,
            policyName = event.policyName,
            cannotFenroLia = if (event.cannotFenroLia) 1 else 0,
            intentCategory = event.intentCategory,
            expireTime = event.expireTime,
            createTime = event.createTime,
            forceRebuildSeedling = if (forceRebuild) 1 else 0,
            seedlingUiPolicy = event.seedlingUiPolicy,
            serviceCategory = 1,
            channelType = 1,
            rebootClean = 1,
            seedlingType = if (seedlingInfo.seedlingType == "immediate") 2 else 1,
            useTemplate = if (seedlingInfo.useTemplate == "notification") {
                // useTemplate maps "notification" to 2, "desktop" to 1, and anything else, null
                // included, to 0.
                2
            } else if (seedlingInfo.useTemplate == "desktop") {
                1
            } else 0,
            sortable = if (event.sortable) 1 else 0,
            seedlingCardOptions = event.seedlingCardOptions,
            businessData = event.businessData,
            intentParams = event.intentParams,
            instanceId = event.instanceId,
            action = event.action,
            extInfo = event.extInfo,
            cardConfig = buildCardConfigJson(seedlingInfo.platformVersion, event.serviceId ?: "", seedlingInfo.supportSize.orEmpty()),
            sgExtraInfo = JsonUtils2.toJson(logExtra),
            platformVersion = seedlingInfo.platformVersion
        )
    }
}
