/*
 * Keeps one shared copy of the recommend card data, read through a content provider call and
 * published through a state flow, and signals subscriber changes through an event channel. init
 * registers a content observer on the subscriber URI once and loads the first value. Callers
 * listen through the two collect functions, which return Jobs the callers must cancel. onMessage
 * runs resetInitValue on package broadcasts, and then runs init again except on removal.
 */
package com.oplus.shortcuts.news.model

import android.app.Application
import android.content.Context
import android.content.Intent

import com.oplus.shortcuts.api.ApiUris
import com.oplus.shortcuts.common.coroutine.CommonCoroutine
import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.common.utils.GsonTool
import com.oplus.shortcuts.common.utils.ProviderUtils
import com.oplus.shortcuts.news.GlobalContext
import com.oplus.shortcuts.news.manager.NewsManagerListener
import com.oplus.shortcuts.news.subs.RecommendCardData
import com.oplus.shortcuts.news.subs.RecommendCardType
import com.oplus.shortcuts.news.subs.topicNewsCustomGson

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

object NewsSubscriberDataModel : NewsManagerListener {
    private const val TAG = "NewsSubscriberDataModel"

    internal val updateCounter = AtomicInteger(0)

    @Volatile
    internal var collectJob: Job? = null

    private val initialized = AtomicBoolean(false)

    /**
     * Starts from a default RecommendCardData. A state flow skips values equal to the current one,
     * so collectors see only real changes.
     */
    private val recommendCardDataFlow by lazy {
        MutableStateFlow(RecommendCardData())
    }

    /**
     * With unlimited capacity, trySend never fails for lack of room. Events queue until read, and
     * if there are several collectors, each event reaches only one of them.
     */
    private val subscriberChangeEventChannel by lazy {
        Channel<Unit>(Channel.UNLIMITED)
    }

    private val recommendCardDataObserver by lazy {
        SubscriberCountObserver()
    }

    fun collectUserUpdateSubscriberFlow(block: (Unit) -> Unit): Job {
        return CommonCoroutine.scope.launch {
            subscriberChangeEventChannel.receiveAsFlow()
                .collect { block(it) }
        }
    }

    fun collectRecommendCardDataFlow(block: (RecommendCardData) -> Unit): Job {
        return CommonCoroutine.scope.launch {
            getRecommendCardFlow().collect { block(it) }
        }
    }

    fun getRecommendCardDataValue(): RecommendCardData? {
        // A cardState of 0 is read here as not yet loaded. In that case the provider is queried on
        // the caller's thread and the result is returned directly. The flow is updated in the
        // background only when that result is non-null and differs from the current value.
        return if (getRecommendCardFlow().value.cardState != 0) {
            getRecommendCardFlow().value
        } else {
            val data = getRecommendCardData()
            CommonCoroutine.scope.launch(Dispatchers.IO) {
                if (data != null && getRecommendCardFlow().value != data) {
                    getRecommendCardFlow().value = data
                }
            }
            data
        }
    }

    fun getRecommendCardFlow() = recommendCardDataFlow

    fun updateRecommendCardState() {
        // Replaces the current value with what the LOADING closure builds from it, then posts an
        // event so the subscriber-change collectors run.
        recommendCardDataFlow.value =
            NewsSubscriberDataModelUpdateRecommendCardStateClosure(RecommendCardType.LOADING).invoke(recommendCardDataFlow.value)
        subscriberChangeEventChannel.trySend(Unit)
    }

    private fun getRecommendCardData(): RecommendCardData? {
        Logger3.d(TAG, "getRecommendCardData")
        // Yields null when the provider call returns no bundle or the bundle has no param string.
        // Otherwise the JSON is parsed with topicNewsCustomGson.
        return ProviderUtils.callProviderByUri(GlobalContext.getAppContext(), ApiUris.baseUri, "getRecommendCardData", null, null)?.run {
            getString("param")?.let {
                GsonTool.fromJson(it, RecommendCardData::class.java, topicNewsCustomGson)
            }.also {
                Logger3.d(TAG, "getNewsSubscriberSum: $it")
            }
        }
    }

    fun init(context: Context) {
        // compareAndSet lets only the first caller register the observer, so repeat calls add no
        // duplicate observers until resetInitValue clears the flag.
        if (initialized.compareAndSet(false, true)) {
            ProviderUtils.registerObserver(
                context, recommendCardDataObserver,
                RecommendCardData.URI_TOPICS_SUBSCRIBER, false
            )
            updateRecommendCardData()
        } else {
            Logger3.d(TAG, "init data already initialized, skip")
        }
    }

    fun updateRecommendCardData() {
        getRecommendCardData()?.let {
            CommonCoroutine.scope.launch(block = NewsSubscriberDataModelUpdateRecommendCardDataClosure1x1(it))
        }
    }

    override fun onMessage(action: String) {
        Logger3.d(TAG, "triggerAppChange action=$action")
        when (action) {
            Intent.ACTION_PACKAGE_DATA_CLEARED, Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REPLACED -> {
                // 应用安装、应用数据清除
                GlobalContext.shortcutsApiLazy.value.getApplication()?.apply {
                    // The reset must come first, because init skips all work while the flag is
                    // still set.
                    resetInitValue(this)
                    init(this)
                }
            }

            Intent.ACTION_PACKAGE_REMOVED -> {
                // 应用卸载
                GlobalContext.shortcutsApiLazy.value.getApplication()?.apply {
                    resetInitValue(this)
                }
            }
        }
    }

    internal fun resetInitValue(application: Application) {
        Logger3.d(TAG, "restInitValue")
        ProviderUtils.unregisterObserver(application, recommendCardDataObserver)
        collectJob?.cancel()
        initialized.set(false)
    }
}
