/*
 * Writes a diagnostic snapshot of the card configuration state to the log. It covers in-memory
 * card types and the types or ids in each database table. It also logs preset configs when the
 * cloud table is empty, installed widgets and widget configs when logging is enabled, switching
 * mappings, version and status values, user and region info, and quick-app engine support.
 * scheduleLoggerTask is the entry point: under a mutex it records the call time, cancels any
 * pending job, and then either writes the dump inline or launches a new job. lastScheduleTime, the
 * mutex and job are the state shared between calls.
 */
package com.oplus.ums.card.configuration.repository

import com.oplus.ums.card.common.ConfigUtils
import com.oplus.ums.card.common.Injector
import com.oplus.ums.card.common.coroutine.CoroutineScopes
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.CardConfigManager
import com.oplus.ums.card.configuration.WidgetListProvider
import com.oplus.ums.card.configuration.data.CardConfigDao
import com.oplus.ums.card.configuration.data.CardSwitchingMappingDao
import com.oplus.ums.card.configuration.data.CloudCardConfigTableAdapter
import com.oplus.ums.card.configuration.data.LocalAppCardDao
import com.oplus.ums.card.configuration.data.LocalRpkCardDao
import com.oplus.ums.card.configuration.data.SeedlingCardConfigDao
import com.oplus.ums.card.configuration.extras.CardConfigDataSource
import com.oplus.ums.card.configuration.repository.local.impl.PresetCardConfigLoader
import com.oplus.ums.card.configuration.widget.data.OperationWidgetConfigDao
import com.oplus.ums.card.middle.device.StdIdSdkWrapper
import com.oplus.ums.card.middle.login.LoginManagerUtils
import com.oplus.ums.card.middle.quickapp.QuickAppUtils
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.abs
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Every DAO and repository is injected lazily through Koin, so nothing is resolved until a dump
 * first reads it.
 */
internal object CardConfigLogger : KoinComponent {

    private const val TAG = "CardConfigLogger"

    private val cardConfigRepositoryLazy: Lazy<CardConfigManager> = inject()

    private val presetCardConfigLoaderLazy: Lazy<PresetCardConfigLoader> = inject()

    private val cardConfigDaoLazy: Lazy<CardConfigDao> = inject()

    private val localAppConfigDaoLazy: Lazy<LocalAppCardDao> = inject()

    private val localRpkConfigDaoLazy: Lazy<LocalRpkCardDao> = inject()

    private val seedingLocalIdDaoLazy: Lazy<SeedlingCardConfigDao> = inject()

    private val widgetProviderRepositoryLazy: Lazy<WidgetListProvider> = inject()

    private val operationWidgetDaoLazy: Lazy<OperationWidgetConfigDao> = inject()

    private val extrasRepositoryLazy: Lazy<CardConfigDataSource> = inject()

    private val cardSwitchingMappingDaoLazy: Lazy<CardSwitchingMappingDao> = inject()

    /**
     * Starts at 0, so on the first schedule the diff equals the current epoch millis, far above
     * 30000, and the dump runs inline.
     */
    internal val lastScheduleTime: Lazy<AtomicLong> = lazy { AtomicLong(0) }

    /**
     * Shared by every scheduleLoggerTask coroutine so that reading and setting lastScheduleTime,
     * cancelling, and assigning job happen as one step per call. Without it, two calls could both
     * cancel and then each assign job, leaving one launched job untracked.
     */
    internal val loggerMutexLazy = lazy { Mutex() }

    /**
     * Written by one IO coroutine and read by cancelJob in another, hence volatile.
     */
    @Volatile
    internal var job: Job? = null

    /**
     * Cancels only an active job and leaves the reference in place; any exception is logged, not
     * thrown.
     */
    internal fun cancelJob() {
        runCatching {
            if (job?.isActive == true) {
                job?.cancel()
            }
        }.onFailure {
            CardLogger.error(TAG, "cancelJob error: " + it)
        }
    }

    /**
     * 输出日志，明确何时何种配置信息都是什么样子，这些配置都包含什么
     */
    internal suspend fun logCardConfigInfo(from: Int) {
        // One runCatching wraps the whole dump, so the first failing query skips all remaining
        // lines and only a single error is logged.
        runCatching {
            // Kept so the closing CardConfigInfoLog record can be built with it.
            val startTime = System.currentTimeMillis()
            CardLogger.iChunked(
                TAG,
                "logCardConfigInfo start, from: $from",
                false
            )
            // 卡片配置信息
            val cardConfigTypes = cardConfigRepositoryLazy.value.getAllCards()?.map { it.type }
            // getAllCards may return null, in which case both the count and the list print as
            // "null".
            CardLogger.iChunked(
                TAG,
                "cardConfigTypes(${cardConfigTypes?.size}): $cardConfigTypes",
                false
            )
            // sqlite中的卡片配置信息
            val dbCardConfigTypes = cardConfigDaoLazy.value.getTypes()
            CardLogger.iChunked(
                TAG,
                "dbCardConfigTypes(${dbCardConfigTypes.size}): $dbCardConfigTypes",
                false
            )
            // sqlite中的线控信息
            val dbCloudConfigTypes = CloudCardConfigTableAdapter.cloudCardDao.getPriorities()
            CardLogger.iChunked(
                TAG,
                "dbCloudConfigTypes(${dbCloudConfigTypes.size}): $dbCloudConfigTypes",
                false
            )
            // Preset config types are logged only when the cloud table has no priorities.
            if (dbCloudConfigTypes.isEmpty()) {
                val presetConfigTypes =
                    presetCardConfigLoaderLazy.value.configsLazy.value.map { it.type }
                CardLogger.iChunked(
                    TAG,
                    "presetConfigTypes(${presetConfigTypes.size}): $presetConfigTypes",
                    false
                )
            }
            // sqlite中的本地应用卡片配置信息
            val dbLocalAppConfigTypes = localAppConfigDaoLazy.value.getAllTypes()
            CardLogger.iChunked(
                TAG,
                "dbLocalAppConfigTypes(${dbLocalAppConfigTypes.size}): $dbLocalAppConfigTypes",
                false
            )
            // sqlite中的rpk卡片配置信息
            val dbLocalRpkConfigTypes = localRpkConfigDaoLazy.value.queryIds()
            CardLogger.iChunked(
                TAG,
                "dbLocalRpkConfigTypes(${dbLocalRpkConfigTypes.size}): $dbLocalRpkConfigTypes",
                false
            )
            // sqlite中的需要播种的卡片配置信息
            val dbSeedingLocalIds = seedingLocalIdDaoLazy.value.getCategories()
            CardLogger.iChunked(
                TAG,
                "dbSeedingLocalIds(${dbSeedingLocalIds.size}): $dbSeedingLocalIds",
                false
            )
            // 安装的部件信息
            if (CardLogger.isEnabled.get()) {
                // The provider and database reads here run only when the isEnabled flag is set;
                // their results go to d as supplier objects rather than preformatted strings.
                val installedWidgets = widgetProviderRepositoryLazy.value
                    .getWidgetProviders()
                    .map { it.provider.packageName to it.provider.className }
                CardLogger.d(TAG, InstalledWidgetsLogSupplier(installedWidgets, 0))
                // sqlite中的部件配置信息
                val dbOperationWidgetConfig = operationWidgetDaoLazy.value
                    .getOperationWidgetConfigs()
                    .map { it.type to (it.packageName to it.className) }
                CardLogger.d(TAG, ConfigLogSupplier(dbOperationWidgetConfig, 0))
            }

            // 附加配置信息
            extrasRepositoryLazy.value.refresh()
            // sqlite中的切换映射信息
            val dbSwitchingMapping = cardSwitchingMappingDaoLazy.value
                .getAll()
                .map { it.toMappingString() }
            // Each mapping row is rendered through toMappingString before the list is logged.
            CardLogger.iChunked(
                TAG,
                "dbSwitchingMapping(${dbSwitchingMapping.size}): $dbSwitchingMapping",
                false
            )
            // The cloud version is parsed with toLongOrNull, so a non-numeric stored value prints
            // as null instead of throwing.
            CardLogger.iChunked(
                TAG,
                "dataVersion: ${CloudCardConfigTableAdapter.cloudCardDao.getCloudVersion()?.toLongOrNull()}, localData: ${CloudCardConfigTableAdapter.cloudCardDao.getLocalVersion()}, " +
                        "traceId: ${CloudCardConfigTableAdapter.cloudCardDao.getCardVersion()}, cloudCount: ${CloudCardConfigTableAdapter.getCloudCardConfigCount()}, cardStatus: ${CardConfigStatusHelper.getStatus()}",
                false
            )
            CardLogger.iChunked(
                TAG,
                "ageLevel: ${LoginManagerUtils.getAgeLevelName()}, region: ${StdIdSdkWrapper.getRegion()}, locale: ${ConfigUtils.getLocale()}",
                false
            )
            // Prints -1 for the engine version when versionProvider is null.
            CardLogger.iChunked(
                TAG,
                "instantVersion: ${QuickAppUtils.versionProvider?.getInstantEngineVersion(Injector.context) ?: -1}, " +
                        "isInstantSupported: ${QuickAppUtils.lazyPrimary.value.get()}, isShelfSupportQuickApp: ${QuickAppUtils.lazySecondary.value.get()}",
                false
            )
            // Closing record, built from the caller's from and the startTime captured above.
            CardLogger.d(
                TAG,
                CardConfigInfoLog(from, startTime)
            )
        }.onFailure {
            CardLogger.error(TAG, "logCardConfigInfo error: " + it)
        }
    }

    /**
     * 调度日志输出任务，如果距离上一次调度时间超过30秒，则立即输出，否则另起协程处理
     */
    fun scheduleLoggerTask(from: Int) {
        // Launches on the IO scope, so the caller returns at once and all timing and logging
        // happen later.
        CoroutineScopes.getIoScope().launch {
            loggerMutexLazy.value.withLock {
                val currentTime = System.currentTimeMillis()
                // getAndSet stores this call's time and returns the previous one. For example,
                // previous 100000 and now 112000 gives a diff of 12000, which takes the job
                // branch. abs keeps the diff positive if the clock went backwards.
                val lastTime = lastScheduleTime.value.getAndSet(currentTime)
                val diff = abs(currentTime - lastTime)
                CardLogger.d(
                    TAG,
                    LoggerTaskLog(lastTime, from, diff)
                )
                // Any pending job is cancelled before either branch runs, so at most one launched
                // job is tracked; each call within the window replaces the previous one.
                cancelJob()
                // For example, a diff of 45000 writes the dump inline while the mutex is held, so
                // later schedule calls wait until it finishes.
                if (diff > 30000) {
                    logCardConfigInfo(from)
                } else {
                    // The new coroutine is stored in job so that the next scheduleLoggerTask call
                    // can cancel it.
                    job = CoroutineScopes.getIoScope().launch(block = CardConfigLoggerScheduleLoggerTaskClosure1x1x2(from))
                }
            }
        }
    }

}
