/*
 * Feeds card configurations from CardConfigManager into a BehaviorSubject that consumers read
 * through CardConfigSource. On construction it subscribes to the manager's cards subject on a
 * single-thread scheduler, unwraps both success and cached results to their config list, pushes
 * that list to cardConfigSubject and then logs the selected cards. If injecting the manager fails,
 * the repository still builds but the subject never receives a value.
 */
package com.oplus.pantanal.ums.cardservice.repository

import android.annotation.SuppressLint
import com.oplus.ums.card.common.Injector
import com.oplus.garsatia.ums.cardservice.repository.CardCreatorThreadFactory
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.garsatia.ums.cardservice.domain.CardConfigSource
import com.oplus.garsatia.ums.cardservice.domain.statistics.StatisticsReporter
import com.oplus.pantanal.ums.cardservice.statistics.PublishConfigurationTrackUtil
import com.oplus.ums.card.configuration.CardConfig
import com.oplus.ums.card.configuration.CardConfigManager
import com.oplus.ums.card.configuration.CardConfigResult
import com.oplus.ums.card.configuration.CardConfigResult2
import com.oplus.utrace.sdk.ULog
import io.reactivex.internal.functions.Functions
import io.reactivex.internal.schedulers.ExecutorScheduler
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.Executors
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

@SuppressLint("CheckResult")
class CardCreatorRepository : CardConfigSource, KoinComponent {

    /**
     * Replays the latest config list to each new subscriber, and holds no value until the first
     * manager emission.
     */
    @JvmField
    val cardConfigSubject: BehaviorSubject<List<CardConfig>> = BehaviorSubject.create()

    /**
     * Every manager emission is handled on this one thread, so onNext and the logging that follows
     * run in arrival order and never concurrently.
     */
    @JvmField
    val scheduler = ExecutorScheduler(
        Executors.newSingleThreadExecutor(
            CardCreatorThreadFactory()
        ),
        false
    )

    /**
     * Resolved eagerly at construction; an injection exception is logged and yields null, so
     * getConfig returns null and init skips the subscription.
     */
    @JvmField
    val configurationManager: CardConfigManager? = try {
        Injector.inject<CardConfigManager>().value
    } catch (e: Exception) {
        DebugLog.error("Injector", "inject has error:${e.message}")
        null
    }

    private val scannerStateObservable by lazy(CardCreatorRepositoryScannerStateObservableDelegateLambdaInlinedInjectDefaultClosure2x1(this))

    private val domainRepository by inject<StatisticsReporter>()

    init {
        DebugLog.d(TAG, "initObservable, configurationManager=$configurationManager")
        PublishConfigurationTrackUtil.setCardCreatorData(
            100,
            System.currentTimeMillis()
        )
        configurationManager?.getCardsSubject()
            ?.observeOn(scheduler)
            ?.map { result ->
                when (result) {
                    is CardConfigResult2.SuccessResult -> result.data
                    is CardConfigResult2.CachedResult -> result.data
                }
            }
            ?.subscribe({ configs ->
                cardConfigSubject.onNext(configs)
                logCardConfigsChange()
            }, Functions.ON_ERROR_MISSING)
    }

    override fun getConfig(): CardConfigResult? = configurationManager?.getSelectedCard()

    override fun getSubject(): BehaviorSubject<List<CardConfig>> = cardConfigSubject

    fun logCardConfigsChange() {
        // getConfig is called up to three times, so the size, the type list and the debug dump
        // each read the selected card at its own moment.
        val cardConfigSize = getConfig()?.data?.size
        val cardConfigList = getConfig()?.data?.map { it.type }
        var msg = "observeCardConfigsChange: size = $cardConfigSize,cardConfigList = $cardConfigList"
        // Long messages are written to ULog in chunks of 2000 characters
        if (DebugLog.logLevel <= 3) {
            if (DebugLog.showThreadName) {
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
                DebugLog.debugLazy(TAG) { "$it" }
            }
        }
    }

    companion object {
        private const val TAG = "CardCreatorRepository"
        private const val ULOG_TAG = "CardService[1006192].CardCreatorRepository"
    }
}
