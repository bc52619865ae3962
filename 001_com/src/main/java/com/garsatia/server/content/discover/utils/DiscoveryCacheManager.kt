/*
 * Decides which cached discovery intents should be fetched again, and schedules that work. At init
 * it loads two configs from SharedPrefs: a timing and limit config, and a versioned special config
 * listing per-action expiry times and special cases that force a refresh. getDelayRequest reads
 * every cached intent, orders them by priority and keeps those that are close to expiry, up to
 * requestLimitCount. postDelayTask runs getDelayRequest after a random delay and passes the result
 * to the caller's block. getPassinglyRequests uses isNeedUpdate, which checks the full expiry with
 * no lead interval, to fill any slots that remain.
 */
package com.garsatia.server.content.discover.utils

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.oplus.utrace.sdk.ULog
import com.garsatia.server.servicedecision.userbehavior.utils.fromJsonModel
import com.oplus.ums.common.logger.LogUtils2.Companion.d as logd
import com.oplus.ums.common.logger.LogUtils2.Companion.e as loge
import com.oplus.ums.common.logger.LogUtils2.Companion.i as logi
import com.garsatia.server.content.discover.discover.QueryInfo
import com.garsatia.server.repository.support.SeedlingCacheInfoProvider
import app.seedling.DiscoveryIntent
import executor.ExecutorProvider.governDefaultDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.prefs.SharedPrefs
import cloud.CloudEntityManager as RepositoryProvider
import com.garsatia.server.lifemanager.cloudconfig.DataConfigListUpdater

/**
 * discovery缓存管理
 */
object DiscoveryCacheManager {

    private const val TAG = "DiscoveryCacheManager"
    private const val MILLISECONDS_PER_MINUTE = 60_000L

    /**
     * Read on every expiry check and by sortByPriority. Because it is a public var, assigning a
     * new value changes all later decisions.
     */
    var specialConfig: SpecialIntentConfig
    /**
     * Supplies the request limit, the expiry and lead times in minutes, and the random delay
     * window.
     */
    var intentConfig: DiscoveryIntentConfig

    /**
     * An empty config with version 0. It is the fallback in parseSpecialIntentConfig and also sets
     * the lowest version that is accepted.
     */
    internal val defaultSpecialConfig: Lazy<SpecialIntentConfig> = lazy {
        SpecialIntentConfig()
    }

    init {
        // If the stored JSON parses to null, the default DiscoveryIntentConfig is used, and each
        // case is logged differently.
        intentConfig = SharedPrefs.getString("discoveryIntentConfig")
            .fromJsonModel<DiscoveryIntentConfig>()
            ?.also { intentConfig ->
                ULog.i("SG::$TAG", "intentConfig: $intentConfig")
            } ?: DiscoveryIntentConfig().also { defaultIntentConfig ->
            ULog.i("SG::$TAG", "use default intentConfig: $defaultIntentConfig")
        }

        specialConfig = parseSpecialIntentConfig(SharedPrefs.getString("specialIntentConfig"))

        // Starts a coroutine in a new scope that is not stored. It forwards each list from
        // dataFlow, as a mutable copy, to ConfigChangeCollector.
        subscribeDataConfigChangeEvent()
    }

    /**
     * Holds the pending delayed task, so postDelayTask never starts a second one while it is
     * active.
     */
    private var postDelayJob: Job? = null

    private fun subscribeDataConfigChangeEvent() {
        CoroutineScope(governDefaultDispatcher()).launch {
            DataConfigListUpdater.dataFlow.collect { ConfigChangeCollector.emit(it.toMutableList()) }
        }
    }

    /**
     * Example with the defaults: expiry of 1440 min minus a 120 min lead gives a threshold of
     * 79,200,000 ms. An intent last updated 23 h (82,800,000 ms) ago is therefore selected before
     * it really expires.
     */
    private suspend fun getDelayRequest(curTime: Long): List<QueryInfo> {
        logd(TAG) { "getDelayRequests() called, curTime=$curTime" }
        RepositoryProvider.init()
        val provider: SeedlingCacheInfoProvider = RepositoryProvider.getSeedlingCacheInfoProvider()
        val queryInfos =
            provider
                .queryIntentsDesc()
                .sortByPriority()
                .mapNotNull { d ->
                    // updates are requested a delay interval before the cache actually expires
                    val isNeedUpdate = when (val default =
                        specialConfig.defaultIntents.find { it.action == d.action }) {
                        // If an action is in defaultIntents, that branch is taken instead, so its
                        // specialCase entry is never checked here. A special case whose updateTime
                        // is newer than the cached updateTime forces a refresh even when the cache
                        // is not yet stale.
                        null -> { // 其他事件
                            if (curTime - d.updateTime > intentConfig.cacheExpiredTime * MILLISECONDS_PER_MINUTE - intentConfig.delayTaskInterval * MILLISECONDS_PER_MINUTE) {
                                true
                            } else {
                                specialConfig.specialCase.find { it.action == d.action }
                                    ?.let { special -> d.updateTime < special.updateTime } ?: false
                            }
                        }
                        else -> {
                            // Uses the action's own expireTime. If expireTime is shorter than
                            // delayTaskInterval (say 60 and 120), the threshold becomes -60 min
                            // and the intent is selected on every run.
                            curTime - d.updateTime > default.expireTime * MILLISECONDS_PER_MINUTE - intentConfig.delayTaskInterval * MILLISECONDS_PER_MINUTE
                        }
                    }
                    logd(TAG) {
                        "getDelayRequests, DiscoveryIntent(action=${d.action}, domain=${d.domain}) " +
                            "lastUpdateTime=${d.updateTime} " +
                            "should request discovery intent($isNeedUpdate)"
                    }
                    if (isNeedUpdate) {
                        // A null action becomes an empty string. The third argument is always null
                        // on this path.
                        QueryInfo(d.action.orEmpty(), d.domain, null)
                    } else null
                }
                .take(intentConfig.requestLimitCount)

        logi(TAG, "getDelayRequest(${queryInfos.size}): $queryInfos")
        return queryInfos
    }

    /**
     * Follows the same rules as getDelayRequest but without delayTaskInterval. For the same intent
     * updated 23 h ago, 82,800,000 ms is under 86,400,000 ms, so this returns false unless a
     * special case applies.
     */
    fun DiscoveryIntent.isNeedUpdate(curTime: Long): Boolean {
        val isNeedUpdate = when (val default =
            specialConfig.defaultIntents.find { it.action == action }) {
            null -> {
                if (curTime - updateTime > intentConfig.cacheExpiredTime * MILLISECONDS_PER_MINUTE) {
                    true
                } else {
                    specialConfig.specialCase.find { it.action == action }
                        ?.let { special -> updateTime < special.updateTime } ?: false
                }
            }
            else -> {
                curTime - updateTime > default.expireTime * MILLISECONDS_PER_MINUTE
            }
        }
        logd(TAG) { "isNeedUpdate, DiscoveryIntent(action=$action, domain=$domain) needUpdate=$isNeedUpdate" }
        return isNeedUpdate
    }

    /**
     * requests are the queries already chosen, and queryInfos are the candidates whose actions are
     * looked up in the cache. If requests is empty, nothing is returned, whatever queryInfos
     * holds.
     */
    suspend fun getPassinglyRequests(
        requests: List<QueryInfo>,
        queryInfos: List<QueryInfo>,
        curTime: Long
    ): List<QueryInfo> {
        if (requests.isEmpty()) {
            logd(TAG) { "getPassinglyRequests, requests is empty" }
            return emptyList()
        }
        // only the slots left by the current requests may be filled
        val remainCount = intentConfig.requestLimitCount - requests.size
        if (remainCount <= 0) {
            logi(TAG, "getPassinglyRequests, " + requests.size + " reached its limit")
            return emptyList()
        }
        RepositoryProvider.init()
        val provider: SeedlingCacheInfoProvider = RepositoryProvider.getSeedlingCacheInfoProvider()
        val passinglyRequests = provider
            .queryIntentsByActions(ArrayList(queryInfos.map { it.action }))
            .sortByPriority()
            .filter { d ->
                logd(TAG) { "getPassinglyRequests, check $d" }
                d.isNeedUpdate(curTime)
            }
            .take(remainCount)
            .map { QueryInfo(it.action.orEmpty(), it.domain, null) }
        logi(TAG, "getPassinglyRequest(${passinglyRequests.size}): $passinglyRequests")
        return passinglyRequests
    }

    /**
     * Always returns Unit and never null. runCatching only covers scheduling, so errors thrown
     * later inside the launched coroutine are not caught here.
     */
    fun postDelayTask(block: suspend CoroutineScope.(List<QueryInfo>) -> Unit): Unit? {
        runCatching {
            logd(TAG) { "postDelayTask() called" }
            // A call made while the earlier job is still waiting or running is ignored, and its
            // block is dropped.
            if (postDelayJob?.isActive == true) {
                logd(TAG) { "postDelayTask, job is active" }
            } else {
                // random delay between delayMinTime and delayMaxTime minutes
                val delayTime = (intentConfig.delayMinTime * MILLISECONDS_PER_MINUTE..intentConfig.delayMaxTime * MILLISECONDS_PER_MINUTE).random()
                postDelayJob = CoroutineScope(governDefaultDispatcher()).launch {
                    delay(delayTime)
                    // The current time is read after the delay, so expiry is judged at the moment
                    // the task actually runs.
                    block(getDelayRequest(System.currentTimeMillis()))
                }
            }
        }.onFailure {
            loge(TAG, "postDelayJob failed: " + it.message)
        }
        return Unit
    }

    /** Empties the discovery cache (the intents and their services), so the next discovery asks again. */
    suspend fun clearCache() {
        logi(TAG, "clearCache")
        RepositoryProvider.init()
        RepositoryProvider.getSeedlingCacheInfoProvider().clearCache()
    }

    /**
     * If the JSON is missing, fails to parse or has a version below the default's 0, the default
     * is returned. A config with version 0 or higher is accepted as it is.
     */
    fun parseSpecialIntentConfig(json: String?): SpecialIntentConfig {
        val config = json.fromJsonModel<SpecialIntentConfig>()
        if (config == null || config.version < defaultSpecialConfig.value.version) {
            logd(TAG) { "parseSpecialConfig: use default cfg" }
            return defaultSpecialConfig.value
        }
        logd(TAG) { "parseSpecialConfig: $config" }
        return config
    }

    /**
     * Groups intents by rank. The comparator puts larger keys first, so the order is 2, 1, 0.
     * Within a group, the order from the provider is kept, which matters because callers take only
     * the first N.
     */
    private fun Iterable<DiscoveryIntent>.sortByPriority(): List<DiscoveryIntent> {
        // special case: 2, default intent: 1, others: 0
        return groupBy { d ->
            when {
                // An action listed both as a special case and as a default intent gets rank 2.
                specialConfig.specialCase.any { it.action == d.action } -> 2
                specialConfig.defaultIntents.any { it.action == d.action } -> 1
                else -> 0
            }
        }.toSortedMap(Comparator<Int> { o1, o2 ->
            o1?.let { t ->
                o2?.compareTo(t)
            } ?: 1
        }).values.flatten()
    }

    /**
     * Time fields are in minutes, since every use multiplies them by MILLISECONDS_PER_MINUTE.
     * maxCacheCount is not read in this file.
     */
    @Keep
    data class DiscoveryIntentConfig(
        val maxCacheCount: Int = MAX_CACHE_COUNT,
        val requestLimitCount: Int = REQUEST_LIMIT_COUNT,
        val cacheExpiredTime: Long = CACHE_EXPIRED_TIME,
        val delayTaskInterval: Long = DELAY_TASK_INTERVAL,
        val delayMaxTime: Long = DELAY_MAX_TIME,
        val delayMinTime: Long = DELAY_MIN_TIME
    ) {
        companion object {
            private const val MAX_CACHE_COUNT = 20
            private const val REQUEST_LIMIT_COUNT = 10
            private const val CACHE_EXPIRED_TIME = 24 * 60L
            private const val DELAY_TASK_INTERVAL = 2 * 60L
            private const val DELAY_MAX_TIME = 60L
            private const val DELAY_MIN_TIME = 10L
        }
    }

    /**
     * JSON keys are mapped through SerializedName so that they match the stored config. The
     * version is compared against defaultSpecialConfig when the config is parsed.
     */
    @Keep
    data class SpecialIntentConfig(
        @SerializedName(KEY_VERSION) val version: Long = 0,
        @SerializedName(KEY_DEFAULT_INTENTS) val defaultIntents: List<DefaultIntent> = emptyList(),
        @SerializedName(KEY_SPECIAL_CASE) val specialCase: List<SpecialCase> = emptyList()
    ) {
        @Keep
        data class DefaultIntent(
            @SerializedName(KEY_ACTION) val action: String,
            @SerializedName(KEY_EXPIRE_TIME) val expireTime: Long
        )

        /**
         * updateTime is compared directly with the cached intent's updateTime, so both must use
         * the same unit. A newer value here marks the cached entry as outdated.
         */
        @Keep
        data class SpecialCase(
            @SerializedName(KEY_ACTION) val action: String,
            @SerializedName(KEY_UPDATE_TIME) val updateTime: Long
        )

        companion object {
            const val KEY_VERSION = "version"
            const val KEY_DEFAULT_INTENTS = "default_intent_list"
            const val KEY_ACTION = "action"
            const val KEY_EXPIRE_TIME = "expire_time"
            const val KEY_SPECIAL_CASE = "special_case"
            const val KEY_UPDATE_TIME = "update_time"
        }
    }

}
