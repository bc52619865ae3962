/*
 * Caches news state for the whole process in state flows: agreement status,
 * personalized-recommendation status, topic data and the subscriber sum. Values are refreshed by
 * calling a content provider under ApiUris.baseUri. registerData, guarded by an atomic flag,
 * registers three content observers and starts the first load, and the observers' onChange
 * callbacks re-query the provider when the data changes. The two check methods query the provider
 * only after registerData has set the flag; before that they return the cached value.
 * unregisterData undoes registration, and onMessage pairs it with registerData to reset state on
 * package events.
 */
package com.oplus.shortcuts.news.model

import android.app.Application
import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import com.oplus.shortcuts.api.ApiUris
import com.oplus.shortcuts.common.coroutine.CommonCoroutine
import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.common.utils.GsonTool
import com.oplus.shortcuts.common.utils.ProviderUtils
import com.oplus.shortcuts.news.GlobalContext
import com.oplus.shortcuts.news.NewsCompat
import com.oplus.shortcuts.news.NewsNetworkUtils
import com.oplus.shortcuts.news.manager.NewsManagerListener
import com.oplus.shortcuts.news.subs.NewsSubscriberSum
import com.oplus.shortcuts.news.subs.topicNewsCustomGson
import com.oplus.shortcuts.news.board.NewsTopicSum
import kotlinx.coroutines.flow.FlowCollector
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.drop

object NewsDataModel : NewsManagerListener {

    internal val refCount = AtomicInteger(0)

    /**
     * Set by registerData and cleared by unregisterData; until it is set, both check methods skip
     * the provider and return cached flow values.
     */
    private val initialized = AtomicBoolean(false)

    /**
     * 0 means unknown (the initial value and the value after unregisterData), 1 means agreed and
     * -1 means declined.
     */
    private val agreementFlow by lazy { MutableStateFlow(0) }

    /**
     * Uses the same 0/1/-1 values as agreementFlow, plus 2 when the provider returns no bundle or
     * the bundle has no "statement" key.
     */
    private val personalizedRecommendFlow by lazy { MutableStateFlow(0) }

    @Volatile
    internal var job: Job? = null

    internal val summaryFlow by lazy { MutableStateFlow<String?>(null) }

    internal val newsDataFlow by lazy { MutableStateFlow<NewsTopicSum?>(null) }

    /**
     * Starts with cardState 20, so the first getSubscriberSum call goes to the provider instead of
     * returning this placeholder.
     */
    internal val subscriberSumFlow by lazy { MutableStateFlow(NewsSubscriberSum(false, 20)) }

    private val topicsUri =
        Uri.withAppendedPath(ApiUris.baseUri, "topics")

    /**
     * statementObserver watches this URI, and it is the only one registered with true as the last
     * argument.
     */
    private val agreementUri =
        Uri.withAppendedPath(ApiUris.baseUri, "agreeStatement")

    @JvmName("agreementFlow")
    fun getAgreementFlow() = agreementFlow

    @JvmName("personalizedRecommendFlow")
    fun getPersonalizedRecommendFlow() = personalizedRecommendFlow

    fun getSubscriberSumFlow() = subscriberSumFlow

    fun getSubscriberSum(): NewsSubscriberSum? {
        // Card state 20 means the cached value must be reloaded from the provider
        return if (getSubscriberSumFlow().value.cardState != 20) {
            getSubscriberSumFlow().value
        } else {
            // The provider call blocks the calling thread, and its result is returned right away
            // even if it is null. The launched coroutine publishes the result only when it is
            // non-null and differs from the cached value, so collectors never see null and never
            // get a duplicate emission.
            getNewsSubscriberSum().apply {
                CommonCoroutine.scope.launch(Dispatchers.IO) {
                    if (this@apply != null && getSubscriberSumFlow().value != this@apply) {
                        getSubscriberSumFlow().value = this@apply
                    }
                }
            }
        }
    }

    /**
     * updateTopic makes a blocking provider call on whichever thread delivers this notification.
     */
    private val subscriberSumObserver = object : ContentObserver(null) {
        override fun onChange(selfChange: Boolean) {
            Logger3.info("NewsDataModel", "onChange, subscriber sum updated")
            updateTopic()
        }
    }

    private val newsContentObserver = object : ContentObserver(null) {
        override fun onChange(selfChange: Boolean) {
            Logger3.info("NewsDataModel", "onChange, news content updated")
            CommonCoroutine.scope.launch(block = NewsDataModelUpdateClosure())
        }
    }

    private val statementObserver = object : ContentObserver(null) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            Logger3.info("NewsDataModel", "onChange, statement-grant updated")
            // Both checks pass true so that a cached value of 1 does not stop the provider from
            // being queried again.
            NewsDataModel.checkAgreeStatement(true)
            NewsDataModel.checkPersonalizedRecommendAgreement(true)
        }
    }

    /**
     * Returns false without calling the provider in two cases: a forced load while no network is
     * available, or an agreement state other than 1. A non-forced load skips the network check.
     * The method returns true once the request is sent and ignores what the provider replies.
     */
    suspend fun loadAsync(
        isForceUpdate: Boolean
    ): Boolean = withContext(Dispatchers.IO) {
        if (isForceUpdate && !NewsNetworkUtils.isNetworkAvailable()) {
            Logger3.debug("NewsDataModel", "loadAsync: no available network")
            return@withContext false
        }
        if (!checkAgreeStatementDefault()) {
            Logger3.info("NewsDataModel", "loadAsync: not agree statement")
            return@withContext false
        }
        postLoadTopics(isForceUpdate)
        return@withContext true
    }

    private suspend fun postLoadTopics(isForceUpdate: Boolean) {
        Logger3.info("NewsDataModel", "postLoadTopics...")
        val context = GlobalContext.getAppContext()
        // The provider method name depends on whether subscribers are supported, and the force
        // flag travels in the extras Bundle. The returned Bundle is discarded.
        ProviderUtils.callProviderByUri(
            context,
            ApiUris.baseUri,
            if (NewsCompat.isSupportSubscriber(context)) {
                "loadTopicList"
            } else {
                "getTopicList"
            },
            null,
            Bundle().apply {
                putBoolean("forceUpdate", isForceUpdate)
            }
        )
    }

    fun checkPersonalizedRecommendAgreement(
        isForceUpdate: Boolean
    ): Int {
        if (!initialized.get()) {
            Logger3.debug("NewsDataModel", "checkPersonalizedRecommendAgreement, not initialized")
            return getPersonalizedRecommendFlow().value
        }
        // The provider is queried only when forced or when the cached value is not 1. For example,
        // a cached -1 is re-queried, but a cached 1 is returned without a provider call.
        if (isForceUpdate || getPersonalizedRecommendFlow().value != 1) {
            val bundle = ProviderUtils.callProviderByAuthority(
                GlobalContext.getAppContext(),
                "getPersonalizedRec",
                null,
                null
            )
            if (bundle != null) {
                // 1 = agreed, -1 = declined, 2 = no statement in the result
                val result = if (bundle.containsKey("statement")) {
                    if (bundle.getBoolean("statement")) 1 else -1
                } else {
                    2
                }
                Logger3.info("NewsDataModel", "checkPersonalizedRecommendAgreement: $result")
                getPersonalizedRecommendFlow().value = result
            } else {
                Logger3.info("NewsDataModel", "checkPersonalizedRecommendAgreement: no result")
                getPersonalizedRecommendFlow().value = 2
            }
        }
        return getPersonalizedRecommendFlow().value
    }

    fun checkAgreeStatement(
        isForceUpdate: Boolean = false
    ): Boolean {
        if (!initialized.get()) {
            Logger3.debug("NewsDataModel", "checkAgreeStatement, not initialized")
            return getAgreementFlow().value == 1
        }
        // If the provider returns null, the cached value stays as it was; this differs from the
        // personalized check, which stores 2. A bundle without "statement" yields -1, because
        // Bundle.getBoolean defaults to false.
        if (isForceUpdate || getAgreementFlow().value != 1) {
            ProviderUtils.callProviderByAuthority(
                GlobalContext.getAppContext(),
                "getAgreementState",
                null,
                null
            )?.also {
                Logger3.info("NewsDataModel", "checkAgreeStatement: result = $it")
                getAgreementFlow().value = if (it.getBoolean("statement")) 1 else -1
            }
        }
        return getAgreementFlow().value == 1
    }

    /**
     * The collection keeps running in CommonCoroutine.scope until the caller cancels the returned
     * Job.
     */
    fun collectAgreementData(
        dataBlock: (stateValue: Int) -> Unit
    ): Job = CommonCoroutine.scope.launch {
        // Skip the current value and only report later changes
        getAgreementFlow().drop(1).collect {
            dataBlock(it)
        }
    }

    fun collectNewsData(
        dataBlock: (NewsTopicSum?) -> Unit
    ): Job = CommonCoroutine.scope.launch(block = NewsDataModelCollectNewsDataClosure(dataBlock))

    fun collectNewsSubscriberSum(
        dataBlock: FlowCollector<NewsSubscriberSum>
    ): Job = CommonCoroutine.scope.launch(block = NewsDataModelCollectNewsSubscriberSumClosure(dataBlock))

    /**
     * Reads a JSON string stored under the key "nesSubscriberSum" and parses it with
     * topicNewsCustomGson. Returns null if there is no bundle or the key is missing.
     */
    private fun getNewsSubscriberSum(): NewsSubscriberSum? {
        Logger3.info("NewsDataModel", "getNewsSubscriberSum")
        return ProviderUtils.callProviderByUri(
            GlobalContext.getAppContext(),
            ApiUris.baseUri,
            "initGetSubscriberItems", null, null
        )?.run {
            getString("nesSubscriberSum")?.let {
                GsonTool.fromJson(
                    it,
                    NewsSubscriberSum::class.java,
                    topicNewsCustomGson
                )
            }.also {
                Logger3.info("NewsDataModel", "getNewsSubscriberSum: $it")
            }
        }
    }

    internal fun checkAgreeStatementDefault(): Boolean {
        return checkAgreeStatement(false)
    }

    fun registerData(
        context: Context
    ) {
        // compareAndSet lets only the first call after start-up or after unregisterData register
        // the observers, so repeated calls do not register them twice.
        if (initialized.compareAndSet(false, true)) {
            Logger3.info("NewsDataModel", "registerData...")
            ProviderUtils.registerObserver(context, newsContentObserver, topicsUri, false)
            ProviderUtils.registerObserver(
                context,
                subscriberSumObserver,
                NewsSubscriberSum.URI_TOPICS_SUBSCRIBER,
                false
            )
            ProviderUtils.registerObserver(context, statementObserver, agreementUri, true)
            // The update closure runs in a coroutine, while updateTopic makes its provider call
            // synchronously on the caller's thread.
            CommonCoroutine.scope.launch(block = NewsDataModelUpdateClosure())
            updateTopic()
        } else {
            Logger3.info("NewsDataModel", "init data already initialized, skip")
        }
    }

    /**
     * Runs without checking the initialized flag. It resets only the two agreement flows; the
     * summary, news and subscriber-sum flows keep their last values. The flag is cleared last so
     * that registerData can run again.
     */
    fun unregisterData(application: Application) {
        getAgreementFlow().value = 0
        getPersonalizedRecommendFlow().value = 0
        ProviderUtils.unregisterObserver(application, statementObserver)
        ProviderUtils.unregisterObserver(application, newsContentObserver)
        ProviderUtils.unregisterObserver(application, subscriberSumObserver)
        job?.cancel()
        initialized.set(false)
    }

    fun updateNewsSubscriberState() {
        val action = NewsDataModelUpdateNewsSubscriberStateClosure()
        CommonCoroutine.scope.launch(block = NewsDataModelSendNewsSubscriberUpdateClosure(action))
    }

    fun updateSubscriberSumState() {
        val action = NewsDataModelUpdateSubscriberSumStateClosure()
        // Replaces the flow value with the closure's result for the current value, on the caller's
        // thread.
        getSubscriberSumFlow().value = action(getSubscriberSumFlow().value)
    }

    fun updateTopic() {
        val subscriber = getNewsSubscriberSum()
        // If the provider returns no subscriber sum, nothing is launched and the flows stay
        // unchanged.
        if (subscriber != null) {
            CommonCoroutine.scope.launch(block = NewsDataModelUpdateTopicClosure1x1(subscriber))
        }
    }

    override fun onMessage(
        action: String
    ) {
        Logger3.info("NewsDataModel", "triggerAppChange action=$action")
        when (action) {
            // unregisterData must run first, because registerData skips its work while the
            // initialized flag is still set. Nothing happens if the app context is not an
            // Application.
            Intent.ACTION_PACKAGE_REPLACED, Intent.ACTION_PACKAGE_DATA_CLEARED, Intent.ACTION_PACKAGE_ADDED ->
                (GlobalContext.getAppContext() as? Application)?.apply {
                    NewsDataModel.unregisterData(this)
                    NewsDataModel.registerData(this)
                }

            // A removed package only unregisters, so observers stay off until registerData is
            // called again.
            Intent.ACTION_PACKAGE_REMOVED ->
                (GlobalContext.getAppContext() as? Application)?.apply {
                    NewsDataModel.unregisterData(this)
                }

            else -> {}
        }
    }
}
