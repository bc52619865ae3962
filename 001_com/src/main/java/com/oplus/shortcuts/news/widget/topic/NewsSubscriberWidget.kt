/*
 * Builds a topic news card view on the first request for content and tears it down when the widget
 * is destroyed. getContentView creates the view, a play model with its client, a TTS observer,
 * five view-model collectors and a subscriber-update collector, and keeps each job in a field.
 * onDestroy cancels those jobs, drops the cached view and unbinds the play client, so a later
 * getContentView call builds everything again. getExtraData reads the subscriber summary and
 * recommendation data to tell the host whether the card is enabled and which title text to show.
 * onScrollStateChanged passes scroll phases on to the view.
 */
package com.oplus.shortcuts.news.widget.topic

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import com.oplus.pantanal.ums.R
import com.oplus.shortcuts.common.coroutine.CommonCoroutine
import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.news.model.NewsDataModel
import com.oplus.shortcuts.news.model.NewsSubscriberDataModel
import com.oplus.shortcuts.news.model.TopicPlayModel
import com.oplus.shortcuts.news.widget.iface.NewsWidget
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class NewsSubscriberWidget(
    private val context: Context
) : NewsWidget {

    /**
     * The cached view is null until the first getContentView call and is reset to null in
     * onDestroy.
     */
    internal var topicView: NewsWidgetTopicView? = null
    private var viewModel: NewsTopicWidgetViewModel? = null
    private var viewStateJob: Job? = null
    private var subscriptionJob: Job? = null
    private var subscriberListJob: Job? = null
    private var topicUpdateJob: Job? = null
    private var subscribeViewStateJob: Job? = null
    private var newsTopicUpdateJob: Job? = null
    internal var playModel: TopicPlayModel? = null
    private var ttsObserveJob: Job? = null
    var isVisible: Boolean = false
    var scrollState = -1

    override fun onResume() {
        Logger3.d(TAG, "widget onResume")
    }

    override fun onPause() {
        Logger3.d(TAG, "widget onPause")
        viewModel?.reportAllCommon()
    }

    override fun getContentView(): View {
        if (Logger3.debugEnabled.get()) Logger3.d(TAG, "widget getContentView: $topicView")

        // Returning the cached view means the play client and collectors are set up only once per
        // view.
        return topicView ?: run {
            val view = NewsWidgetTopicView(context).apply {
                setPlayListener(NewsTopicsWidgetInitTopicViewViewClosure1x1(this@NewsSubscriberWidget, context))
                clipChildren = false
            }
            topicView = view

            playModel = TopicPlayModel()
            // The client is set up right after the model is created, and onDestroy unbinds it
            // through playModel.playClient.
            playModel!!.initPlayClient(context)

            // This runs on the shared CommonCoroutine scope, so the job must be cancelled in
            // onDestroy or it outlives the widget.
            ttsObserveJob = CommonCoroutine.scope().launch(block = NewsTopicsWidgetInitTTSObserveClosure2(this@NewsSubscriberWidget))

            // All collector jobs are kept for cancellation.
            viewModel = NewsTopicWidgetViewModel().apply {
                viewStateJob = collectViewState(NewsTopicsWidgetInitTopicViewModelClosure1x1(this@NewsSubscriberWidget))
                subscribeViewStateJob = collectSubscribeViewStateFlow(NewsTopicsWidgetInitTopicViewModelClosure1x2(this@NewsSubscriberWidget))
                subscriberListJob = collectSubscriberList(NewsTopicsWidgetInitTopicViewModelClosure1x3(this@NewsSubscriberWidget))
                newsTopicUpdateJob = collectNewsTopicUpdateDataFlow(NewsTopicsWidgetInitTopicViewModelClosure1x4(this@NewsSubscriberWidget))
                topicUpdateJob = collectSubscribeTopicUpdates(NewsTopicsWidgetInitTopicViewModelClosure1x5(this@NewsSubscriberWidget))
            }

            // This collector comes from the shared NewsSubscriberDataModel, not from the
            // per-widget view model.
            subscriptionJob = NewsSubscriberDataModel.collectUserUpdateSubscriberFlow(block = NewsTopicsWidgetInitTopicViewModelClosure2(this))

            // The view gets the view model only after all its collectors are attached.
            view.viewModel = viewModel

            view
        }
    }

    override fun getExtraData(): Bundle {
        Logger3.d(TAG, "widget getExtraData")

        // Without the agreement status, the card is reported as disabled and no topic data is
        // read.
        if (!NewsDataModel.checkAgreeStatementDefault()) {
            return Bundle().apply {
                putBoolean(KEY_ENABLE, false)
            }
        }

        val sumValue = NewsDataModel.getSubscriberSum()
        val recommend = NewsSubscriberDataModel.getRecommendCardDataValue()
        // The card is disabled only when both values exist and both say no need to show. For
        // example, if sumValue is null and recommend says no need, the card stays enabled.
        if (sumValue?.noNeedShow() == true && recommend?.noNeedShow() == true) {
            return Bundle().apply {
                putBoolean(KEY_ENABLE, false)
            }
        }

        return Bundle().apply {
            putBoolean(KEY_ENABLE, true)
            // The first title is empty unless cardState equals CARD_STATE_VISIBLE, or when the
            // list is null or empty.
            putString(KEY_FIRST_TOPIC_TITLE, sumValue?.subscriberTopicNewsItemList?.getOrNull(0)?.title.orEmpty().let { if (sumValue?.cardState == CARD_STATE_VISIBLE) it else "" })
            // The size is 0 unless the card state is visible, even if the list holds items.
            putInt(KEY_TOPIC_SIZE, if (sumValue?.cardState == CARD_STATE_VISIBLE) sumValue?.subscriberTopicNewsItemList?.size ?: 0 else 0)
            // A null list falls through to the no-subscriber string after this let block.
            putString(KEY_TOPIC_TITLE, sumValue?.subscriberTopicNewsItemList?.let {
                // An empty list gives the no-subscriber string before the card state is checked.
                if (it.isEmpty()) return@let context.getString(R.string.ai_news_topic_no_subscriber)

                if (sumValue?.cardState != CARD_STATE_VISIBLE) context.getString(R.string.ai_news_topic_no_subscriber)
                else runCatching {
                    // At most two titles are used. With 5 topics, titles[0], titles[1] and the
                    // size 5 fill a "more" template. With 1 topic, a "one" template takes a single
                    // title.
                    val count = minOf(2, it.size)
                    val titles = it.subList(0, count).map { it.title }.toTypedArray()

                    Logger3.d(TAG, "getTopicTitle titles($count): ${titles.contentToString()}")

                    when (count) {
                        1 -> {
                            val templates = context.resources.getStringArray(R.array.ai_news_subscriber_topic_title_one)
                            // A template is picked at random on each call, so the title text can
                            // change between calls.
                            String.format(templates.random(), titles[0])
                        }
                        else -> {
                            val templates = context.resources.getStringArray(R.array.ai_news_subscriber_topic_title_more)
                            String.format(templates.random(), titles[0], titles[1], it.size)
                        }
                    }
                }.onFailure {
                    Logger3.e(TAG, "getSubscriberTopicNewsItemList error: ${it.message}")
                }.getOrDefault(context.getString(R.string.ai_news_topic_no_subscriber))
            }
                ?: context.getString(R.string.ai_news_topic_no_subscriber)
            )
        }
    }

    override fun onScrollStateChanged(newState: Int) {

        // Scroll events do nothing before the view exists or after onDestroy.
        topicView?.also {
            when (newState) {
                SCROLL_STATE_IDLE -> {
                    CommonCoroutine.runOnMain(NewsWidgetTopicViewOnScrollChangedClosure(it))
                }

                SCROLL_STATE_SETTLING, SCROLL_STATE_DRAGGING -> {
                    // A new job is launched only when none exists or the last one has completed,
                    // so repeated drag and settle events do not stack launches.
                    if (it.scrollJob == null || it.scrollJob?.isCompleted == true) {
                        it.scrollJob = CommonCoroutine.scope().launch(Dispatchers.Main, block = NewsWidgetTopicViewOnScrollChangedClosure2(it))
                    }
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        Logger3.d(TAG, "widget onConfigurationChanged")
    }

    override fun onCreate() {
        Logger3.d(TAG, "widget onCreate")
    }

    override fun onDestroy() {
        Logger3.d(TAG, "widget onDestroy")

        // The view model's report runs and its jobs are cancelled only while a view is cached.
        topicView?.also {
            viewModel?.also { vm ->
                vm.sumJob?.cancel()
                vm.recommendJob?.cancel()
                vm.reportAllCommon()
            }
            topicView = null
        }

        // The collector jobs are cancelled whether or not a view is cached.
        topicUpdateJob?.cancel()
        viewStateJob?.cancel()
        subscribeViewStateJob?.cancel()
        subscribeViewStateJob = null
        newsTopicUpdateJob?.cancel()
        newsTopicUpdateJob = null
        subscriberListJob?.cancel()
        ttsObserveJob?.cancel()
        ttsObserveJob = null

        subscriptionJob?.cancel()
        subscriptionJob = null

        // The client is unbound before the model is dropped, since the model is its only reference
        // here.
        playModel?.playClient?.unbind(context)
        playModel = null
    }

    override fun onHide() {
        Logger3.d(TAG, "widget onHide")
    }

    override fun onShow() {
        Logger3.d(TAG, "widget onShow")
    }

    companion object {
        private const val TAG = "NewsSubscriberWidget"
        private const val KEY_ENABLE = "topic_card_visible"
        private const val KEY_FIRST_TOPIC_TITLE = "news_topic_first_topic"
        private const val KEY_TOPIC_SIZE = "news_topic_size"
        private const val KEY_TOPIC_TITLE = "topic_title"

        // Card state in which the subscribed topic list is shown
        private const val CARD_STATE_VISIBLE = 30

        /**
         * onScrollStateChanged matches newState against these values and ignores any other value.
         */
        private const val SCROLL_STATE_IDLE = 0
        private const val SCROLL_STATE_DRAGGING = 1
        private const val SCROLL_STATE_SETTLING = 2
    }

}
