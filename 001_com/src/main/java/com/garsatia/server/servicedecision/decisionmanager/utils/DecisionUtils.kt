/*
 * Converts the decision pipeline's data between three forms: intents parsed from JSON,
 * pre-decision results, and the stored ResultEntity and SceneResultEntity rows. It also deletes
 * stored rows for an intent and decides whether a newly computed result list differs from what is
 * stored. The builders (convertServiceInfoToResult, convertToResult, resultToSceneResult,
 * sceneResultToResult, recoverOriginResultToSceneResult) copy fields and then set sceneId,
 * isSceneFocus and intentPosition as properties after construction. The change checks read the
 * stored rows through the same DAOs that deleteResultByIntent writes to. They compare only
 * timestamp, policyName, action and ids, plus the remaining lifetime of bottom-card rows.
 */
package com.garsatia.server.servicedecision.decisionmanager.utils

import android.annotation.SuppressLint
import android.text.TextUtils
import context.AppContextHolder
import com.google.gson.reflect.TypeToken
import com.oplus.garsatia.ums.cardservice.valueobject.cachemanager.ListLogSupplier
import com.oplus.ums.card.configuration.repository.local.proxy.CardLogMessage
import com.garsatia.server.common.utils.GroupPriorityUtils
import com.oplus.ums.common.utils.JsonUtils2
import androidx.window.embedding.SwitchTaskSupplier
import androidx.window.embedding.HttpTaskSupplier
import androidx.window.embedding.BrandIconTaskSupplier
import androidx.window.embedding.SeedlingLogSupplier
import androidx.window.embedding.AnimatorTaskSupplier
import androidx.window.embedding.SeedlingTaskSupplier
import androidx.window.embedding.MediatorTaskSupplier
import androidx.window.embedding.FormatTaskSupplier
import androidx.window.embedding.ResolverTaskSupplier
import androidx.window.layout.RegistryTaskSupplier
import androidx.window.layout.ScrollTaskSupplier
import androidx.window.layout.HttpCacheTaskSupplier
import androidx.window.layout.ThreadTaskSupplier
import com.oplus.garsatia.ums.headset.frontplay.ConfigValueSupplier
import com.oplus.ums.card.common.proxy.ProxyStringSupplier
import com.oplus.ums.card.common.variable.SystemValueSupplier
import com.oplus.ums.card.configuration.data.BackgroundTask
import com.oplus.ums.card.configuration.data.CardConfigParseLogFunction
import com.oplus.ums.card.configuration.repository.cloud.DeleteConfigLogSupplier
import com.oplus.ums.card.configuration.repository.cloud.ListResultSupplier
import com.oplus.ums.card.configuration.repository.local.proxy.IntentResultLogSupplier
import com.oplus.ums.card.configuration.repository.local.proxy.ObjectEventLogSupplier
import com.oplus.ums.common.thread.ServiceFactory
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.common.utils.MetisSceneChecker
import com.garsatia.server.content.discover.discover.switchs.DecisionResultLogSupplier
import com.oplus.pantanal.ums.cardservice.valueobject.policy.ServiceSupplier
import com.garsatia.server.decision.util.DecisionXUtils
import com.garsatia.server.repository.db.service_govern_db.dao.SafeSceneResultDao
import com.garsatia.server.repository.db.service_govern_db.dao.ServiceLifeCycleDaoGuard
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import com.garsatia.server.repository.db.service_govern_db.entity.SceneResultEntity
import com.garsatia.server.repository.util.buildCardConfigJson
import com.garsatia.server.repository.util.getSupportedCardIds
import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import com.garsatia.server.servicedecision.decisionmanager.bottomcards.BottomCardManager
import com.garsatia.server.servicedecision.decisionmanager.config.feedback.IntentFeedbackConfigLogSupplier
import com.garsatia.server.servicedecision.decisionmanager.config.feedback.NegativeFeedbackConfigUpdater
import cloud.CloudEntityManager
import decision.PreDecisionResult
import decision.ServiceInfo2
import executor.ExecutorProvider
import com.oplus.pantanal.ums.cardservice.repository.CardRepositoryTask
import com.oplus.garsatia.ums.cardservice.repository.request.CardRepoValueSupplier
import com.oplus.ums.card.configuration.data.DecisionLogMessageSupplier
import com.oplus.garsatia.ums.cardservice.repository.request.CardRepoMessageSupplier
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import valvinex.ValviNexConfigUpdater
import app.prefs.SharedPrefs
import scene.DiscoverResult2
import java.util.concurrent.atomic.AtomicReference

/**
 * Stateless holder of static helpers. It reads shared state held elsewhere: shared preferences,
 * the ValviNexConfigUpdater blacklist and whitelist, the negative-feedback config, and the result
 * and scene-result tables.
 */
public object DecisionUtils {

    private const val TAG = "DecisionUtils"

    /**
     * Parses a JSON array into intents. It returns null only when the input is null or has length
     * zero. Any other input yields a list, which is empty when parsing throws or when Gson returns
     * null.
     */
    @JvmStatic
    fun convertDataToGarsatiaIntents(data: String?): List<GarsatiaIntent>? {
        LogUtils2.debug(TAG) { "convertDataToGarsatiaIntents metisIntentData :$data" }
        if (data == null || data.length == 0) {
            LogUtils2.debug(TAG) { "convertDataToGarsatiaIntents metisIntentData is empty" }
            return null
        }
        // The reference starts out holding an empty list. If fromJson throws, the set call never
        // runs and the caller gets that empty list instead of null.
        val intents = AtomicReference<ArrayList<GarsatiaIntent>?>(ArrayList())
        runCatching {
            // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
            // builds GarsatiaIntent objects rather than untyped maps.
            val type = object : TypeToken<ArrayList<GarsatiaIntent>>() {}.type
            val list: ArrayList<GarsatiaIntent>? = JsonUtils2.gson().fromJson(data, type)
            intents.set(list ?: ArrayList())
        }.onFailure {
            LogUtils2.debug(TAG, "convertDataToGarsatiaIntents onFailure :" + it.message)
        }
        LogUtils2.debug(TAG) { "convertDataToGarsatiaIntents intents:${intents.get()}" }
        return intents.get()
    }

    /**
     * Builds a result row straight from a service description, with no intent behind it. Most
     * fields are fixed constants, and both timestamp and createTime are set to the current time.
     */
    @JvmStatic
    fun convertServiceInfoToResult(serviceInfo: ServiceInfo2): ResultEntity {
        LogUtils2.debug(TAG) { "convertServiceInfoToResult serviceInfo:$serviceInfo" }
        val intentJson = JSONObject()
        intentJson.put("intent_id", serviceInfo.intentId)
        intentJson.put("policy_name", serviceInfo.policyName)
        // The intent source holds only two keys, for example {"intent_id":"i1","policy_name":"p"}.
        // It has no last_update_time or scene_id, unlike the one built in convertToResult.
        val intentSrc = intentJson.toString()
        // getSwitchType returns either 2 or 0. A result of 0 is one of the two conditions that
        // start the background job below.
        val switchType = getSwitchType(serviceInfo)
        val brandCode = serviceInfo.brandCode
        if (switchType == 0 && (brandCode == null || brandCode.length == 0)) {
            // No third-party switch and no brand code: refresh the Xiaobu switch state in the background
            GlobalScope.launch(ExecutorProvider.governDefaultDispatcher(), block = DecisionUtilsUpdateXiaobuChangeClosure())
        }
        val serviceId = serviceInfo.serviceId
        val supportedCardIds = getSupportedCardIds()
        // Preload is true only when the service id is non-blank, the supported card ids are
        // non-null, and they contain the id, matched case-sensitively.
        val preload = !serviceId.isNullOrBlank() && supportedCardIds != null && supportedCardIds.contains(serviceId, ignoreCase = false)
        // These extras are serialized as JSON into sgExtraInfo. A null brand code is passed to the
        // serializer as it stands.
        val extrasMap = mapOf(
            "remindControl" to serviceInfo.remindControl,
            "preload" to preload,
            "brand_code" to brandCode,
            "switchType" to switchType,
        )
        // expireTime is 1440. Under the minutes rule used by getExpiredIntents and
        // isBottomCardAboutToExpire, that is 1440 × 60000 = 86,400,000 ms, or 24 hours. timestamp
        // is the current time, so building this again gives a new timestamp, and isResultsChanged
        // treats a different timestamp as a change.
        val resultEntity = ResultEntity(
            serviceId,
            cardType = serviceInfo.cardType ?: -1,
            supportSize = serviceInfo.supportSize,
            score = serviceInfo.score ?: 0.0f,
            supportEntry = serviceInfo.supportEntry ?: -1,
            param = null,
            timestamp = System.currentTimeMillis(),
            intentSrc = intentSrc,
            hostPackage = serviceInfo.hostPackage,
            version = serviceInfo.version,
            name = serviceInfo.name,
            url = serviceInfo.url,
            subDomain = serviceInfo.subdomain,
            domain = null,
            available = 1,
            policyName = serviceInfo.policyName,
            cannotFenroLia = 1,
            intentCategory = 3,
            expireTime = 1440L,
            createTime = System.currentTimeMillis(),
            serviceCategory = 1,
            channelType = 1,
            sortable = 1,
            action = serviceInfo.action,
            cardConfig = buildCardConfigJson(serviceInfo.platformVersion, serviceId ?: "", serviceInfo.supportSize ?: ""),
            sgExtraInfo = JsonUtils2.toJson(extrasMap),
            platformVersion = serviceInfo.platformVersion,
        )
        // Results built straight from a service info belong to the default scene
        resultEntity.sceneId = 240000000L
        // Not in focus, and placed at position 1. These are set after construction, as in the
        // other builders.
        resultEntity.isSceneFocus = 0
        resultEntity.intentPosition = 1
        return resultEntity
    }

    /**
     * Wraps a plain result as a scene result with neutral scene fields. Judging by the positional
     * order used in recoverOriginResultToSceneResult, sceneType, priority, status, score and
     * shouldFocus become 0, and the scene create and update times become the current time.
     */
    @JvmStatic
    fun resultToSceneResult(resultEntity: ResultEntity): SceneResultEntity {
        // A result with no sceneId falls into the same default scene that
        // convertServiceInfoToResult assigns.
        val sceneId = resultEntity.sceneId ?: 240000000L
        // serviceLevel is always "default", serviceStatus 0 and isSceneFocus 0 here, whatever the
        // source row held. Only intentPosition is carried over from the source's post-construction
        // fields.
        return SceneResultEntity(
            sceneId, 0, System.currentTimeMillis(), System.currentTimeMillis(), 0, 0, 0.0f, 0,
            resultEntity.serviceId, resultEntity.serviceInstanceId, resultEntity.cardType, resultEntity.supportSize,
            resultEntity.score, resultEntity.supportEntry, resultEntity.param, resultEntity.timestamp,
            resultEntity.intentSrc, resultEntity.capabilityId, resultEntity.hostPackage, resultEntity.version,
            resultEntity.name, resultEntity.url, resultEntity.subDomain, resultEntity.domain, resultEntity.available,
            resultEntity.isParamsSendToSeedling, resultEntity.policyName, resultEntity.cannotFenroLia,
            resultEntity.intentCategory, resultEntity.expireTime, resultEntity.createTime,
            resultEntity.forceRebuildSeedling, resultEntity.seedlingUiPolicy, resultEntity.serviceCategory,
            resultEntity.channelType, resultEntity.rebootClean, resultEntity.seedlingType, resultEntity.useTemplate,
            resultEntity.sortable, resultEntity.seedlingCardOptions, resultEntity.businessData,
            resultEntity.intentParams, resultEntity.instanceId, resultEntity.action, resultEntity.extInfo,
            resultEntity.storeTime, resultEntity.utraceContext, resultEntity.cardConfig, resultEntity.sgExtraInfo,
            resultEntity.encryptMark,
            platformVersion = resultEntity.platformVersion,
            serviceLevel = "default",
            serviceStatus = 0,
            isSceneFocus = 0,
            intentPosition = resultEntity.intentPosition,
        )
    }

    /**
     * Reverse of resultToSceneResult. It copies the shared columns and drops scene-only fields
     * such as serviceLevel, sceneType and the scene times. isSceneResultsChanged uses it to reuse
     * the bottom-card expiry check.
     */
    @JvmStatic
    fun sceneResultToResult(sceneResultEntity: SceneResultEntity): ResultEntity {
        val resultEntity = ResultEntity(
            sceneResultEntity.serviceId, sceneResultEntity.serviceInstanceId, sceneResultEntity.cardType,
            sceneResultEntity.supportSize, sceneResultEntity.score, sceneResultEntity.supportEntry,
            sceneResultEntity.param, sceneResultEntity.timestamp, sceneResultEntity.intentSrc,
            sceneResultEntity.capabilityId, sceneResultEntity.hostPackage, sceneResultEntity.version,
            sceneResultEntity.name, sceneResultEntity.url, sceneResultEntity.subDomain, sceneResultEntity.domain,
            sceneResultEntity.available, sceneResultEntity.isParamsSendToSeedling, sceneResultEntity.policyName,
            sceneResultEntity.cannotFenroLia, sceneResultEntity.intentCategory, sceneResultEntity.expireTime,
            sceneResultEntity.createTime, sceneResultEntity.forceRebuildSeedling, sceneResultEntity.seedlingUiPolicy,
            sceneResultEntity.serviceCategory, sceneResultEntity.channelType, sceneResultEntity.rebootClean,
            sceneResultEntity.seedlingType, sceneResultEntity.useTemplate, sceneResultEntity.sortable,
            sceneResultEntity.seedlingCardOptions, sceneResultEntity.businessData, sceneResultEntity.intentParams,
            sceneResultEntity.instanceId, sceneResultEntity.action, sceneResultEntity.extInfo,
            sceneResultEntity.storeTime, sceneResultEntity.utraceContext, sceneResultEntity.cardConfig,
            sceneResultEntity.sgExtraInfo, sceneResultEntity.encryptMark, sceneResultEntity.isSupportMultiInstance,
            sceneResultEntity.platformVersion
        )
        // These three fields are not passed through the constructor call, so they are copied
        // across as properties afterwards.
        resultEntity.sceneId = sceneResultEntity.sceneId
        resultEntity.isSceneFocus = sceneResultEntity.isSceneFocus
        resultEntity.intentPosition = sceneResultEntity.intentPosition
        return resultEntity
    }

    /**
     * Builds the stored result for an intent matched to a service. Along the way it assembles
     * intentSrc, extInfo and an sgExtraInfo map. That map carries focus, grouping, preload,
     * persistence and feedback settings. Which keys the map holds depends on the Metis feature
     * checks below.
     */
    @SuppressLint("WrongConstant")
    @JvmStatic
    fun convertToResult(preResult: PreDecisionResult<GarsatiaIntent>): ResultEntity {
        val serviceInfo = preResult.serviceInfo
        val intent = preResult.intent
        val cardType = serviceInfo.cardType
        // The parameter string comes from DecisionXUtils.compileParams, which takes the intent id,
        // service id and card type and is also given the CardRepositoryTask built here.
        val param = DecisionXUtils.compileParams(
            intent.intentId, serviceInfo.serviceId, cardType, CardRepositoryTask(4, intent, serviceInfo) as () -> String?
        )
        LogUtils2.debug(TAG) { "convertToResult intent:$intent preResult:$preResult param:$param" }
        val intentJson = JSONObject()
        intentJson.put("intent_id", intent.intentId)
        intentJson.put("policy_name", intent.policyName)
        intentJson.put("last_update_time", intent.updateTime)
        // scene_id is written only for scene intents, so non-scene intents produce JSON with just
        // intent_id, policy_name and last_update_time.
        if (intent.isSceneIntent) {
            intentJson.put("scene_id", intent.sceneId)
        }
        val intentSrc = intentJson.toString()
        // A cached earlier decision wins, and its extInfo is reused even when it is null. Without
        // a cache, a non-empty decisionPolicyId "p1" produces
        // {"extInfoList":[{"key":"operationPolicyInfo","data":"{\"decisionPolicyId\":\"p1\"}"}]}.
        // A null or empty policy id gives null.
        val lastDecisionResult = preResult.decisionResultCache
        val extInfo: String?
        if (lastDecisionResult != null) {
            extInfo = lastDecisionResult.extInfo
        } else {
            val decisionPolicyId = serviceInfo.decisionPolicyId
            if (decisionPolicyId != null && decisionPolicyId.length > 0) {
                val extInfoList = JSONArray()
                val policyInfo = JSONObject()
                policyInfo.put("key", "operationPolicyInfo")
                val policyData = JSONObject()
                policyData.put("decisionPolicyId", decisionPolicyId)
                // data is stored as a JSON string inside the object, not as a nested object, so
                // readers must parse it a second time.
                policyInfo.put("data", policyData.toString())
                extInfoList.put(policyInfo)
                extInfo = JSONObject().put("extInfoList", extInfoList).toString()
            } else {
                extInfo = null
            }
        }
        val switchType = getSwitchType(serviceInfo)
        val brandCode = serviceInfo.brandCode
        if (switchType == 0 && (brandCode == null || brandCode.length == 0)) {
            // No third-party switch and no brand code: refresh the Xiaobu switch state in the background
            GlobalScope.launch(ExecutorProvider.governDefaultDispatcher(), block = DecisionUtilsUpdateXiaobuChangeClosure())
        }
        // A LinkedHashMap keeps insertion order, so the keys are serialized into sgExtraInfo in
        // the order they are added below.
        val extraMap = LinkedHashMap<String, Any?>()
        extraMap["should_focus"] = intent.shouldFocus
        extraMap["focus_timestamp"] = intent.focusTimestamp
        extraMap["remindControl"] = serviceInfo.remindControl
        val serviceId = serviceInfo.serviceId
        val subdomain = serviceInfo.subdomain
        // The subdomain's group priority is tried first. If the subdomain is null or has no
        // priority, the service id's priority is used, and "4" is the last fallback. For example,
        // subdomain "s" with no entry and service "a" with priority "2" gives "2".
        val groupPriority = subdomain?.let { GroupPriorityUtils.getGroupPriority(it) }
            ?: GroupPriorityUtils.getGroupPriority(serviceId)
            ?: "4"
        extraMap["group_priority"] = groupPriority
        val supportedCardIds = getSupportedCardIds()
        extraMap["preload"] = !serviceId.isNullOrBlank() && supportedCardIds != null && supportedCardIds.contains(serviceId, ignoreCase = false)
        extraMap["brand_code"] = brandCode
        extraMap["switchType"] = switchType
        val context = AppContextHolder.getContext()
        // All persistence keys are written only when the device supports persistent scenes.
        // Otherwise neither is_persistent nor fulfill_timestamp appears in the map.
        if (MetisSceneChecker.isPersistentSupported(context)) {
            if (intent.isPersistentIntent) {
                extraMap["is_persistent"] = true
                // With feedback type 0 and no fulfill time set (zero or negative), the intent's
                // createTime is used. For example, fulfillTimestamp 0 and createTime 1000 store
                // 1000.
                if (intent.intentFeedbackType == 0 && intent.fulfillTimestamp <= 0L) {
                    extraMap["fulfill_timestamp"] = intent.createTime
                    LogUtils2.debug(TAG) { "[persistent] service:${serviceInfo.serviceId} fulfillTimestamp is not set, use createTime:${intent.createTime}" }
                } else {
                    extraMap["fulfill_timestamp"] = intent.fulfillTimestamp
                }
            }
            LogUtils2.debug("ValviNexConfigUpdater", SystemValueSupplier(7))
            // The blacklist runs before the whitelist. A service listed in both ends up with
            // is_persistent true, because the whitelist step overwrites the value.
            if (ValviNexConfigUpdater.blacklist.isNotEmpty()) {
                LogUtils2.debug("ValviNexConfigUpdater", SystemValueSupplier(7))
                if (ValviNexConfigUpdater.blacklist.contains(serviceId)) {
                    extraMap["is_persistent"] = false
                    LogUtils2.info(TAG, "[persistent] service:$serviceId is in persistentBlacklist set is_persistent false ")
                }
            }
            LogUtils2.debug("ValviNexConfigUpdater", BackgroundTask(8))
            // A whitelisted service is marked persistent even when the intent itself is not
            // persistent, and it always receives a fulfill_timestamp.
            val whitelistCards = ValviNexConfigUpdater.currentConfig?.whitelistCards
            if (whitelistCards != null) {
                val cardInfo = whitelistCards.firstOrNull { it.serviceId == serviceId }
                if (cardInfo != null) {
                    LogUtils2.info(TAG, "[persistent] service:$serviceId is in persistentWhitelist set is_persistent true ")
                    extraMap["is_persistent"] = true
                    LogUtils2.debug(TAG) { "[persistent] whitelist cardInfo:$cardInfo intent:${intent.intentId}" }
                    // The labelled run lets a successful parse return early from inside
                    // runCatching. Otherwise the if/else chain at its end supplies the value.
                    val fulfillTimestamp = run parse@{
                        runCatching {
                            val fulfillTimeKey = cardInfo.fulfillTimeKey
                            if (fulfillTimeKey != null) {
                                val paramsFromService = intent.paramsFromService
                                if (paramsFromService != null) {
                                    // JSONObject throws on malformed text, and runCatching logs
                                    // and ignores that. optLong returns 0 for a missing or
                                    // non-numeric key, which falls through to the fallbacks. For
                                    // example, key "end" in {"end":5000} returns 5000.
                                    val optLong = JSONObject(paramsFromService).optLong(fulfillTimeKey)
                                    if (optLong > 0L) {
                                        LogUtils2.info(
                                            TAG,
                                            "[parseWhitelistFulfillTimestamp] serviceId:${cardInfo.serviceId} return fulfillTimestamp: $optLong by parse fulfillTimeKey:${cardInfo.fulfillTimeKey}"
                                        )
                                        return@parse optLong
                                    }
                                }
                            }
                        }.onFailure {
                            LogUtils2.debug(TAG, "[parseWhitelistFulfillTimestamp] exception:" + it.message)
                        }
                        // The fallback order is: the intent's own positive fulfillTimestamp, then
                        // updateTime when fulfillTimeType is 1, then createTime.
                        if (intent.fulfillTimestamp > 0L) {
                            intent.fulfillTimestamp
                        } else if (cardInfo.fulfillTimeType == 1) {
                            intent.updateTime
                        } else {
                            intent.createTime
                        }
                    }
                    extraMap["fulfill_timestamp"] = fulfillTimestamp
                }
            }
        }
        // intent_feedback_type is recorded whenever negative feedback is supported.
        // feedback_config is added only for intents that are not cannotFenroLia.
        if (MetisSceneChecker.isNegativeFeedbackSupported(context)) {
            extraMap["intent_feedback_type"] = intent.intentFeedbackType
            if (intent.cannotFenroLia) {
                LogUtils2.warn(TAG, "convertToResult: intentId:${intent.intentId} cannotFenroLia is true not set feedbackConfig")
            } else {
                val intentFeedbackType = intent.intentFeedbackType
                val feedbackConfig: String
                // A negative feedback type stores an empty string rather than looking up any
                // config.
                if (intentFeedbackType < 0) {
                    LogUtils2.warn("NegativeFeedbackConfigUpdater", "getIntentFeedbackConfigByIntentType: intentFeedbackType < 0")
                    feedbackConfig = ""
                } else {
                    val configData = NegativeFeedbackConfigUpdater.mNegativeFeedbackConfigData
                    // The local config is loaded lazily, only when the shared config is null or
                    // has no entries. It is then re-read from the updater rather than from
                    // configData.
                    if (configData == null || configData.configs.isEmpty()) {
                        LogUtils2.warn("NegativeFeedbackConfigUpdater", "getIntentFeedbackConfigByIntentType: mNegativeFeedbackConfigData is not init --> load local!")
                        NegativeFeedbackConfigUpdater.loadLocalConfig()
                    }
                    // The first config with a matching feedback type is used. With no match, or
                    // when serialization returns null, the stored value is an empty string.
                    val configItem = NegativeFeedbackConfigUpdater.mNegativeFeedbackConfigData?.configs
                        ?.firstOrNull { it.intentFeedbackType == intentFeedbackType }
                    LogUtils2.debug("NegativeFeedbackConfigUpdater", IntentFeedbackConfigLogSupplier(intentFeedbackType, configItem))
                    feedbackConfig = if (configItem != null) {
                        JsonUtils2.toJson(configItem.feedbackConfig) ?: ""
                    } else {
                        ""
                    }
                }
                extraMap["feedback_config"] = feedbackConfig
                LogUtils2.warn(TAG, "convertToResult: extraMap feedbackConfig:" + feedbackConfig)
            }
        } else {
            LogUtils2.warn(TAG, "addConfigUpdaters: metis does not support negative feedback")
        }
        // Template names map to 2 for "notification" and 1 for "desktop". Any other value,
        // including null, maps to 0.
        val useTemplate = when (serviceInfo.useTemplate) {
            "notification" -> 2
            "desktop" -> 1
            else -> 0
        }
        // timestamp is the intent's updateTime, not the current time, so isResultsChanged reports
        // a change only when the intent itself was updated. Booleans are stored as 1 or 0. A null
        // serviceInstanceId becomes "". seedlingType is 2 only for "immediate".
        val resultEntity = ResultEntity(
            serviceId,
            intent.serviceInstanceId ?: "",
            cardType ?: -1,
            serviceInfo.supportSize,
            intent.finalScore,
            serviceInfo.supportEntry ?: -1,
            param,
            intent.updateTime,
            intentSrc,
            hostPackage = serviceInfo.hostPackage,
            version = serviceInfo.version,
            name = serviceInfo.name,
            url = serviceInfo.url,
            subDomain = serviceInfo.subdomain,
            available = 1,
            isParamsSendToSeedling = if (intent.isParamsSendToSeedling) 1 else 0,
            policyName = intent.policyName,
            cannotFenroLia = if (intent.cannotFenroLia) 1 else 0,
            intentCategory = intent.intentSrc ?: 0,
            expireTime = intent.expireTime,
            createTime = intent.createTime,
            forceRebuildSeedling = if (intent.forceRebuildSeedling) 1 else 0,
            seedlingUiPolicy = intent.seedlingUiPolicy,
            serviceCategory = 1,
            channelType = 1,
            rebootClean = 1,
            seedlingType = if (serviceInfo.seedlingType == "immediate") 2 else 1,
            useTemplate = useTemplate,
            sortable = if (intent.sortable) 1 else 0,
            seedlingCardOptions = intent.cardOptions,
            businessData = intent.businessData,
            intentParams = intent.intentParams,
            instanceId = intent.instanceId,
            action = intent.action,
            extInfo = extInfo,
            utraceContext = null,
            cardConfig = buildCardConfigJson(serviceInfo.platformVersion, serviceId ?: "", serviceInfo.supportSize ?: ""),
            sgExtraInfo = JsonUtils2.toJson(extraMap),
            isSupportMultiInstance = if (intent.isSupportMultiInstance) 1 else 0,
            platformVersion = serviceInfo.platformVersion,
        )
        // Scene placement comes from the intent, with isSceneFocus converted to 1 or 0.
        resultEntity.sceneId = intent.sceneId
        resultEntity.isSceneFocus = if (intent.isSceneFocus) 1 else 0
        resultEntity.intentPosition = intent.intentPosition
        return resultEntity
    }

    /**
     * Removes the stored rows for an intent, then its lifecycle rows. Only the first step feeds
     * the count used for logging.
     */
    @JvmStatic
    fun deleteResultByIntent(intent: GarsatiaIntent) {
        val instanceIdOrEmpty = intent.serviceInstanceId ?: ""
        val count: Int
        // A multi-instance intent with a non-blank instance id is deleted by instance id, from the
        // scene table or the plain result table depending on isSceneIntent. This takes priority
        // over the scene and service rules below.
        if (intent.isSupportMultiInstance && !instanceIdOrEmpty.isBlank()) {
            val serviceInstanceId = intent.serviceInstanceId
            count = if (serviceInstanceId != null) {
                if (intent.isSceneIntent) {
                    CloudEntityManager.instance.init()
                    SafeSceneResultDao().deleteByInstanceId(serviceInstanceId)
                } else {
                    CloudEntityManager.instance.init()
                    CloudEntityManager.resultDao().deleteByServiceInstanceId(serviceInstanceId)
                }
            } else {
                0
            }
        } else if (intent.isSceneIntent) {
            // CloudEntityManager.instance.init() is called before each DAO is obtained in every
            // branch.
            CloudEntityManager.instance.init()
            val sceneResultDao = SafeSceneResultDao()
            // A scene intent with a service id deletes by scene and service. Without one, it
            // deletes by scene and action.
            if (intent.serviceId != null && !TextUtils.isEmpty(intent.serviceId)) {
                val serviceId = intent.serviceId
                count = if (serviceId != null) sceneResultDao.deleteBySceneAndService(intent.sceneId, serviceId) else 0
                LogUtils2.debug(TAG, RegistryTaskSupplier(intent, 8))
            } else {
                count = sceneResultDao.deleteBySceneAndAction(intent.sceneId, intent.action)
                LogUtils2.debug(TAG, ScrollTaskSupplier(intent, 5))
            }
        } else {
            // A non-scene intent with a service id deletes every row of that service. Without one,
            // it deletes the rows found by action.
            CloudEntityManager.instance.init()
            val resultDao = CloudEntityManager.resultDao()
            if (intent.serviceId != null && !TextUtils.isEmpty(intent.serviceId)) {
                val serviceId = intent.serviceId
                count = if (serviceId != null) resultDao.deleteByServiceId(serviceId) else 0
                LogUtils2.debug(TAG, HttpCacheTaskSupplier(intent, 4))
            } else {
                // When findByAction returns null, nothing is deleted and the count is 0.
                count = resultDao.findByAction(intent.action)?.let { resultDao.deleteEntities(it) } ?: 0
                LogUtils2.debug(TAG, ThreadTaskSupplier(intent, 8))
            }
        }
        // Lifecycle rows are removed whatever the result-table count was, even when it was 0.
        CloudEntityManager.instance.init()
        val lifeCycleDao = ServiceLifeCycleDaoGuard()
        val serviceInstanceId = intent.serviceInstanceId
        // A non-blank instance id selects deletion by action and instance. Otherwise deletion is
        // by scene and action, where non-scene intents use scene 0.
        if (serviceInstanceId != null && !serviceInstanceId.isBlank()) {
            lifeCycleDao.deleteServiceLifeCycleByActionAndInstance(intent.action, serviceInstanceId)
        } else {
            lifeCycleDao.deleteServiceLifeCycleBySceneAndAction(if (intent.isSceneIntent) intent.sceneId else 0L, intent.action)
        }
        LogUtils2.debug(TAG, ServiceSupplier(intent, 13))
        // The count covers only the result or scene-result rows, so an intent whose rows were
        // already gone is logged as a failure.
        if (count > 0) {
            LogUtils2.debug(TAG, IntentLogMessage(0, intent))
        } else {
            LogUtils2.warn(TAG, "deleteResultByIntent $intent fail ")
        }
    }

    /**
     * Returns every stored result row, with a null from the DAO turned into an empty list.
     */
    @JvmStatic
    fun getAllResults(): List<ResultEntity> {
        CloudEntityManager.instance.init()
        val list: List<ResultEntity>? = CloudEntityManager.resultDao().getAll()
        return list ?: emptyList()
    }

    /**
     * Same as getAllResults, but reads the scene-result table.
     */
    @JvmStatic
    fun getAllSceneResults(): List<SceneResultEntity> {
        CloudEntityManager.instance.init()
        val list: List<SceneResultEntity>? = SafeSceneResultDao().getAll()
        return list ?: emptyList()
    }

    /**
     * Returns the intents whose age since updateTime exceeds their lifetime. For example,
     * expireTime 30 gives 1,800,000 ms, so an intent updated 31 minutes ago is expired. The
     * comparison is strict, so an intent exactly at the limit is kept.
     */
    @JvmStatic
    fun getExpiredIntents(intents: List<GarsatiaIntent>): ArrayList<GarsatiaIntent> {
        val expiredIntents = ArrayList<GarsatiaIntent>()
        val currentTimeMillis = System.currentTimeMillis()
        for (intent in intents) {
            // expireTime is in minutes
            if (currentTimeMillis - intent.updateTime > intent.expireTime * 60000L) {
                expiredIntents.add(intent)
            }
        }
        return expiredIntents
    }

    /**
     * Produces a one-line summary per result, joined by the list's toString in the form "[a, b]".
     */
    @JvmStatic
    fun resultsToString(results: List<ResultEntity>): String {
        val descriptions = ArrayList<String>(results.size)
        for (resultEntity in results) {
            descriptions.add(
                "serviceId:${resultEntity.serviceId} policyName:${resultEntity.policyName} createTime:${resultEntity.createTime} expireTime:${resultEntity.expireTime}"
            )
        }
        return descriptions.toString()
    }

    /**
     * Per-row summary of scene results in the same bracketed list form.
     */
    @JvmStatic
    fun sceneResultsToString(results: List<SceneResultEntity>): String {
        val descriptions = ArrayList<String>(results.size)
        for (sceneResultEntity in results) {
            descriptions.add(
                "sceneId: ${sceneResultEntity.sceneId} serviceId:${sceneResultEntity.serviceId}" +
                    " serviceLevel:${sceneResultEntity.serviceLevel} policyName:${sceneResultEntity.policyName}" +
                    "  sceneCreateTime:${sceneResultEntity.sceneCreateTime} createTime:${sceneResultEntity.createTime}" +
                    " expireTime:${sceneResultEntity.expireTime}action:${sceneResultEntity.action}" +
                    "  timestamp:${sceneResultEntity.timestamp} sceneShouldFocus:${sceneResultEntity.sceneShouldFocus}" +
                    " isSceneFocus:${sceneResultEntity.isSceneFocus}"
            )
        }
        return descriptions.toString()
    }

    /**
     * Returns 2 when the service id occurs in the "third_service" preference string, and 0
     * otherwise. It also returns 0 when the preference is empty or the service id is null.
     */
    @JvmStatic
    fun getSwitchType(serviceInfo: ServiceInfo2): Int {
        val thirdService = SharedPrefs.getStringOr("third_service", "")
        if (thirdService.length == 0) {
            return 0
        }
        // This is a case-sensitive substring test on the whole stored string. For example, the
        // preference "a,b" with service id "a" returns 2.
        if (serviceInfo.serviceId?.let { thirdService.contains(it, ignoreCase = false) } == true) {
            return 2
        }
        return 0
    }

    /**
     * Compares new results against the stored table and returns true at the first difference
     * found. The checks run in this order: total size, the set of service ids, size and sorted ids
     * without bottom cards, then timestamp, policyName and action of each non-bottom row. Finally
     * it checks whether any stored bottom card is near expiry.
     */
    @JvmStatic
    fun isResultsChanged(results: List<ResultEntity>): Boolean {
        LogUtils2.debug(TAG, CardConfigParseLogFunction(results, 5))
        val savedResults = getAllResults()
        LogUtils2.debug(TAG, ListResultSupplier(savedResults, 3))
        if (results.size != savedResults.size) {
            LogUtils2.debug(TAG, ConfigValueSupplier(10))
            return true
        }
        // Converting to sets drops duplicates, so lists of equal length such as [A, A, B] and [A,
        // B, B] pass this step.
        if (results.map { it.serviceId }.toSet() != savedResults.map { it.serviceId }.toSet()) {
            LogUtils2.debug(TAG, BrandIconTaskSupplier(6))
            return true
        }
        // Rows whose policyName equals the substitute tag are bottom cards. They are excluded from
        // the field comparison, so only the size and id checks above, and the expiry check below,
        // see them.
        val bottomCardPolicyName = BottomCardManager.getSubstituteTag()
        val currentWithoutBottom = results.filter { it.policyName != bottomCardPolicyName }
        val savedWithoutBottom = savedResults.filter { it.policyName != BottomCardManager.getSubstituteTag() }
        LogUtils2.debug(TAG, DeleteConfigLogSupplier(currentWithoutBottom, 4))
        LogUtils2.debug(TAG, DecisionResultLogSupplier(savedWithoutBottom, 2))
        if (currentWithoutBottom.size != savedWithoutBottom.size) {
            LogUtils2.debug(TAG) { "[isResultChanged] metisService size changed" }
            return true
        }
        // Both id lists are sorted with nulls first before comparing, so two lists holding the
        // same ids in a different order compare equal here.
        if (currentWithoutBottom.map { it.serviceId }.sortedWith(nullsFirst()) != savedWithoutBottom.map { it.serviceId }.sortedWith(nullsFirst())) {
            LogUtils2.debug(TAG) { "[isResultChanged] metisService serviceId or order changed" }
            return true
        }
        for (resultEntity in currentWithoutBottom) {
            // The stored row is looked up in all saved results by service id. A missing row counts
            // as a change.
            val savedEntity = savedResults.firstOrNull { it.serviceId == resultEntity.serviceId } ?: return true
            if (savedEntity.timestamp != resultEntity.timestamp ||
                savedEntity.policyName != resultEntity.policyName ||
                savedEntity.action != resultEntity.action
            ) {
                LogUtils2.debug(TAG, CardRepoValueSupplier(9))
                return true
            }
        }
        // Even with identical lists, a stored bottom card with under an hour left makes the
        // results count as changed.
        if (isBottomCardAboutToExpire(savedResults)) {
            LogUtils2.debug(TAG, CardRepoMessageSupplier(11))
            return true
        }
        LogUtils2.debug(TAG, HttpTaskSupplier(7))
        return false
    }

    /**
     * Scene variant of isResultsChanged. It identifies rows by the key "sceneId_serviceId", for
     * example "7_A", and also compares isSceneFocus and sceneShouldFocus.
     */
    @JvmStatic
    fun isSceneResultsChanged(results: ArrayList<SceneResultEntity>): Boolean {
        LogUtils2.debug(TAG) { "[isSceneResultChanged] newList:${sceneResultsToString(results)}" }
        val savedResults = getAllSceneResults()
        LogUtils2.debug(TAG, IntentResultLogSupplier(savedResults, 2))
        if (results.size != savedResults.size) {
            LogUtils2.debug(TAG, SeedlingTaskSupplier(14))
            return true
        }
        // Using the combined key means the same service in two scenes counts as two distinct rows.
        if (results.map { "${it.sceneId}_${it.serviceId}" }.toSet() != savedResults.map { "${it.sceneId}_${it.serviceId}" }.toSet()) {
            LogUtils2.debug(TAG, MediatorTaskSupplier(9))
            return true
        }
        val currentWithoutBottom = results.filter { it.policyName != BottomCardManager.getSubstituteTag() }
        val savedWithoutBottom = savedResults.filter { it.policyName != BottomCardManager.getSubstituteTag() }
        LogUtils2.debug(TAG, ListLogSupplier(currentWithoutBottom, 3))
        LogUtils2.debug(TAG, CardLogMessage(savedWithoutBottom, 3))
        if (currentWithoutBottom.size != savedWithoutBottom.size) {
            LogUtils2.debug(TAG) { "[isSceneResultChanged] metisService size changed" }
            return true
        }
        if (currentWithoutBottom.map { "${it.sceneId}_${it.serviceId}" }.sorted() !=
            savedWithoutBottom.map { "${it.sceneId}_${it.serviceId}" }.sorted()
        ) {
            LogUtils2.debug(TAG, FormatTaskSupplier(9))
            return true
        }
        // A stored row matches only when both serviceId and sceneId are equal. Without a match the
        // method returns true.
        for (sceneResultEntity in currentWithoutBottom) {
            val savedEntity = savedResults.firstOrNull {
                it.serviceId == sceneResultEntity.serviceId && it.sceneId == sceneResultEntity.sceneId
            } ?: return true
            if (savedEntity.timestamp != sceneResultEntity.timestamp ||
                savedEntity.policyName != sceneResultEntity.policyName ||
                savedEntity.action != sceneResultEntity.action ||
                savedEntity.isSceneFocus != sceneResultEntity.isSceneFocus ||
                savedEntity.sceneShouldFocus != sceneResultEntity.sceneShouldFocus
            ) {
                LogUtils2.debug(TAG, ResolverTaskSupplier(9))
                return true
            }
        }
        // Stored scene rows are converted to plain results because isBottomCardAboutToExpire takes
        // ResultEntity. The fields it reads, policyName, expireTime and createTime, are kept by
        // the conversion.
        val savedAsResults = ArrayList<ResultEntity>(savedResults.size)
        for (sceneResultEntity in savedResults) {
            savedAsResults.add(sceneResultToResult(sceneResultEntity))
        }
        if (isBottomCardAboutToExpire(savedAsResults)) {
            LogUtils2.debug(TAG, SwitchTaskSupplier(10))
            return true
        }
        LogUtils2.debug(TAG, DecisionLogMessageSupplier(11))
        return false
    }

    /**
     * Returns true as soon as any bottom-card row has less than an hour left. Non-bottom rows are
     * ignored, and an empty list returns false.
     */
    @JvmStatic
    fun isBottomCardAboutToExpire(results: List<ResultEntity>): Boolean {
        val bottomCards = results.filter { it.policyName == BottomCardManager.getSubstituteTag() }
        for (resultEntity in bottomCards) {
            // Remaining time is createTime plus expireTime minutes, minus now. For example,
            // expireTime 1440 and a row created 23.5 hours ago leaves 1,800,000 ms, under
            // 3,600,000, so the method returns true. Rows already past expiry give a negative
            // value and also count.
            val createTime = resultEntity.createTime
            // expireTime is in minutes; less than one hour left counts as expiring
            if (resultEntity.expireTime * 60000L + createTime - System.currentTimeMillis() < 3600000L) {
                LogUtils2.debug(TAG, ProxyStringSupplier(10))
                return true
            }
        }
        LogUtils2.debug(TAG, ServiceFactory(8))
        return false
    }

    /**
     * Keeps pre-decision results whose chosen service agrees with the intent's preset service,
     * preserving input order. Intents without a preset service always pass.
     */
    @JvmStatic
    fun presetServiceVerify(list: List<PreDecisionResult<*>>): ArrayList<PreDecisionResult<*>> {
        LogUtils2.debug(TAG, AnimatorTaskSupplier(7))
        val verifiedResults = ArrayList<PreDecisionResult<*>>()
        for (preResult in list) {
            // This cast throws if any result carries an intent that is not a GarsatiaIntent.
            val intent = preResult.intent as GarsatiaIntent
            val presetService = intent.serviceId
            // A mismatch is allowed through only when the intent has preference data and its
            // preset service differs from that preference. For example, preset "A", chosen "B" and
            // no preference drops the result, while preset "A" with preference "B" keeps it.
            if (presetService != null && presetService.length != 0 && presetService != preResult.serviceInfo.serviceId) {
                if (!intent.hasIntentPreferenceData() || intent.serviceId == intent.preference) {
                    LogUtils2.error(
                        TAG,
                        "[presetServiceVerify] the preDecision service is not match intent\u2018preset service : $preResult"
                    )
                    continue
                }
            }
            verifiedResults.add(preResult)
        }
        LogUtils2.debug(TAG) { "[presetServiceVerify] verify end" }
        return verifiedResults
    }

    /**
     * Rebuilds a scene result from a plain result by taking scene-level fields from the first
     * scene with the same sceneId. Intent-level fields come from that scene's matching intent.
     */
    @JvmStatic
    fun recoverOriginResultToSceneResult(sceneList: List<DiscoverResult2>, resultEntity: ResultEntity): SceneResultEntity {
        LogUtils2.debug(TAG, ObjectEventLogSupplier(resultEntity, 5))
        // A result with a null sceneId matches no scene and falls back to resultToSceneResult with
        // its default scene fields.
        val matchedScenes = sceneList.filter {
            val sceneId = resultEntity.sceneId
            sceneId != null && it.sceneId == sceneId
        }
        if (matchedScenes.isEmpty()) {
            LogUtils2.info(TAG, "recoverOriginResultToSceneResult: Scenes that are not filtered to specified ID")
            return resultToSceneResult(resultEntity)
        }
        val scene = matchedScenes.first()
        // The intent must match on action, policyName and serviceInstanceId. With no match,
        // intentLevel is null and status is 0.
        val matchedIntent = scene.intents.firstOrNull {
            it.action == resultEntity.action &&
                resultEntity.policyName == it.policyName &&
                it.serviceInstanceId == resultEntity.serviceInstanceId
        }
        LogUtils2.debug(TAG, SeedlingLogSupplier(matchedIntent, 4))
        // Unlike resultToSceneResult, this keeps the result's own isSceneFocus and
        // isSupportMultiInstance. The scene booleans (should focus, exclusive, sticky) are stored
        // as 1 or 0.
        return SceneResultEntity(
            scene.sceneId, scene.sceneType, scene.sceneCreateTime, scene.sceneUpdateTime, scene.scenePriority,
            scene.sceneStatus, scene.sceneScore, if (scene.sceneShouldFocus) 1 else 0,
            resultEntity.serviceId, resultEntity.serviceInstanceId, resultEntity.cardType, resultEntity.supportSize,
            resultEntity.score, resultEntity.supportEntry, resultEntity.param, resultEntity.timestamp,
            resultEntity.intentSrc, resultEntity.capabilityId, resultEntity.hostPackage, resultEntity.version,
            resultEntity.name, resultEntity.url, resultEntity.subDomain, resultEntity.domain, resultEntity.available,
            resultEntity.isParamsSendToSeedling, resultEntity.policyName, resultEntity.cannotFenroLia,
            resultEntity.intentCategory, resultEntity.expireTime, resultEntity.createTime,
            resultEntity.forceRebuildSeedling, resultEntity.seedlingUiPolicy, resultEntity.serviceCategory,
            resultEntity.channelType, resultEntity.rebootClean, resultEntity.seedlingType, resultEntity.useTemplate,
            resultEntity.sortable, resultEntity.seedlingCardOptions, resultEntity.businessData,
            resultEntity.intentParams, resultEntity.instanceId, resultEntity.action, resultEntity.extInfo,
            resultEntity.storeTime, resultEntity.utraceContext, resultEntity.cardConfig, resultEntity.sgExtraInfo,
            resultEntity.encryptMark, resultEntity.isSupportMultiInstance, resultEntity.platformVersion,
            matchedIntent?.intentLevel, matchedIntent?.status ?: 0, resultEntity.isSceneFocus,
            scene.sceneEndTime, scene.sceneSource, scene.sceneCategory, if (scene.isSceneExclusive) 1 else 0,
            scene.sceneOrder, resultEntity.intentPosition, if (scene.isSceneSticky) 1 else 0
        )
    }
}
