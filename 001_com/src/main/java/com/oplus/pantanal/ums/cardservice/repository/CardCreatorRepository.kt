package com.oplus.pantanal.ums.cardservice.repository

import android.annotation.SuppressLint
import androidx.window.embedding.g1_2
import com.oplus.pantanal.ums.cardservice.common.commonlegacy.proxy.Injector
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.garsatia.ums.cardservice.domain.CardConfigSource
import com.oplus.pantanal.ums.cardservice.domain.StatisticsReporter
import com.oplus.pantanal.ums.cardservice.statistics.PublishConfigurationTrackUtil
import com.oplus.ums.card.configuration.CardConfig
import com.oplus.ums.card.configuration.CardConfigManager
import com.oplus.ums.card.configuration.CardConfigResult
import com.oplus.utrace.sdk.ULog
import io.reactivex.internal.observers.LambdaObserver
import io.reactivex.internal.operators.observable.k_2
import io.reactivex.internal.schedulers.ExecutorScheduler
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.Executors
import logging.LogOutline
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import rxinternal.ObserverDefaults

@SuppressLint("CheckResult")
class CardCreatorRepository : CardConfigSource, KoinComponent {

    @JvmField
    val cardConfigSubject: BehaviorSubject<List<CardConfig>> = BehaviorSubject.create()

    /**
     * A single thread means config updates observed on this scheduler are handled one at a time,
     * in arrival order.
     */
    @JvmField
    val scheduler = ExecutorScheduler(
        Executors.newSingleThreadExecutor(
            CardCreatorThreadFactory()
        )
    )

    @JvmField
    val configurationManager: CardConfigManager? = try {
        // Failure to inject is logged and leaves the manager null; every use below is null-safe,
        // so the repository then publishes nothing.
        Injector.inject<CardConfigManager>().value
    } catch (e: Exception) {
        LogOutline.logJoined("inject has error:", e.message, "Injector")
        null
    }

    /**
     * Resolved lazily on first access, not at construction.
     */
    private val scannerStateObservable by lazy(g1_2(this, 1))

    private val domainRepository by inject<StatisticsReporter>()

    init {
        DebugLog.d(TAG, "initObservable, configurationManager=$configurationManager")
        // Records the construction time under key 100 before the subscription starts.
        PublishConfigurationTrackUtil.recordTime(
            100,
            System.currentTimeMillis()
        )
        // With a null manager the whole chain short-circuits and no subscription is made.
        configurationManager?.observeCardConfigs()
            ?.let { k_2(it.observeOn(scheduler), RepositoryFunctionAdapter(RepositoryFunction(this, 0), 0)) }
            ?.subscribe(
                LambdaObserver(
                    RepositoryConsumer(0, RepositoryCallback(this, 0)),
                    ObserverDefaults.defaultErrorConsumer
                )
            )
    }

    override fun getConfig(): CardConfigResult? = configurationManager?.getSelectedCard()

    override fun getSubject(): BehaviorSubject<List<CardConfig>> = cardConfigSubject

    fun logCardConfigsChange() {
        // getConfig is called again for each read, so size and list may come from different
        // snapshots if the selection changes in between.
        val cardConfigSize = getConfig()?.data?.size
        val cardConfigList = getConfig()?.data?.map { it.type }
        var msg = "observeCardConfigsChange: size = $cardConfigSize,cardConfigList = $cardConfigList"
        // Long messages are written to ULog in chunks of 2000 characters
        if (DebugLog.logLevel <= 3) {
            if (DebugLog.showThreadName) {
                // Example: a 4500-character message is written as 2000, 2000 and 500 characters,
                // each with the thread-name prefix.
                while (msg.length > 2000) {
                    ULog.d(ULOG_TAG, "(${Thread.currentThread().name})" + msg.substring(0, 2000))
                    msg = msg.substring(2000)
                }
                ULog.d(ULOG_TAG, "(${Thread.currentThread().name})$msg")
            } else {
                while (msg.length > 2000) {
                    ULog.d(ULOG_TAG, msg.substring(0, 2000))
                    msg = msg.substring(2000)
                }
                ULog.d(ULOG_TAG, msg)
            }
        }
        if (DebugLog.isDebugEnabled) {
            getConfig()?.data?.forEach {
                // One lazy debug line per config, built only when debug logging is on.
                DebugLog.debugLazy(TAG) { "$it" }
            }
        }
    }

    companion object {
        private const val TAG = "CardCreatorRepository"
        private const val ULOG_TAG = "CardService[1006192].CardCreatorRepository"
    }
}
