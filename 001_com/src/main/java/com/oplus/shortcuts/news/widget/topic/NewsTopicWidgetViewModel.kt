/*
 * Tracks the news topic widget's data and how long things stay on screen. Construction starts two
 * collections. The subscriber summary goes through SubscriberSumCollector, which fills cardState,
 * topicUpdates and topicUiState. The recommend card flow fills recommendCardState and
 * subscriberTopicItems. The collect methods let the UI observe these state flows on
 * CommonCoroutine.mainScope. Impression timing keeps one widget timer in impressionStartMillis and
 * per-topic start times in pendingImpressions, reports them through StatHelper, and
 * reportAllCommon flushes both.
 */
package com.oplus.shortcuts.news.widget.topic

import com.oplus.shortcuts.common.coroutine.CommonCoroutine
import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.news.GlobalContext
import com.oplus.shortcuts.news.entity.NewsTopicUpdateUI
import com.oplus.shortcuts.news.entity.NewsTopicUpdateUIItem
import com.oplus.shortcuts.news.model.NewsDataModel
import com.oplus.shortcuts.news.model.NewsSubscriberDataModel
import com.oplus.shortcuts.news.model.PublishTimeComparator
import com.oplus.shortcuts.news.model.UpdateTimeComparator
import com.oplus.shortcuts.news.subs.NewsSubscriberSum
import com.oplus.shortcuts.news.subs.TopicBrief
import com.oplus.shortcuts.news.subs.TopicNews
import com.oplus.shortcuts.news.subs.TopicUpdate
import com.oplus.shortcuts.news.widget.topic.content.NewsTopicUiState
import com.oplus.shortcuts.player.stat.StatHelper
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicLong

class NewsTopicWidgetViewModel {

    /**
     * Replaced by the cardState of each subscriber summary, including summaries whose topic list
     * is null.
     */
    val cardState = MutableStateFlow(20)
    val recommendCardState = MutableStateFlow(0)
    val subscriberTopicItems = MutableStateFlow<List<TopicBrief>>(emptyList())
    val topicUpdates = MutableStateFlow<List<TopicUpdate>>(emptyList())
    val topicUiState = MutableStateFlow(NewsTopicUiState(emptyList()))
    
    /**
     * Maps each topic to the time it was first seen visible, and is only read or changed while
     * locked on itself. Key matching relies on NewsTopicUpdateUI equality.
     */
    private val pendingImpressions = mutableMapOf<NewsTopicUpdateUI, Long>()
    /**
     * Zero means no widget impression is being timed, so any nonzero value is a start time in
     * epoch milliseconds.
     */
    private val impressionStartMillis = AtomicLong(0L)
    internal var sumJob: Job? = null
    internal var recommendJob: Job? = null

    /**
     * Both collection jobs are kept in the internal fields, so code in this module can cancel them
     * later.
     */
    init {
        sumJob?.cancel()
        sumJob = NewsDataModel.collectNewsSubscriberSum(SubscriberSumCollector(this))
        recommendJob?.cancel()
        // Each emission overwrites both recommend flows together.
        recommendJob = NewsSubscriberDataModel.collectRecommendCardDataFlow { recommendCardData ->
            recommendCardState.value = recommendCardData.cardState
            subscriberTopicItems.value = recommendCardData.subscriberTopicItemList
        }
    }

    /**
     * Repeated visible calls keep the first start time. For example, visible at 1000 and hidden at
     * 2500 gives 1500 ms, which passes the threshold and is reported. Hidden at 1800 gives 800 ms,
     * which is dropped, but the timer is still cleared either way.
     */
    fun impressionCollector(isVisible: Boolean) {
        Logger3.debug("NewsTopicWidgetViewModel", "recordSubscriberImpression: $isVisible, currentTime=${System.currentTimeMillis()}")
        if (isVisible) {
            if (impressionStartMillis.get() == 0L) {
                impressionStartMillis.set(System.currentTimeMillis())
            }
        } else {
            // A hidden call with no running timer is ignored, so duplicate hide calls report
            // nothing.
            if (impressionStartMillis.get() != 0L) {
                val duration = System.currentTimeMillis() - impressionStartMillis.get()
                impressionStartMillis.set(0L)
                if (duration > FLOAT_BALL_IMPRESSION_THRESHOLD_MS) {
                    Logger3.debug("NewsTopicWidgetViewModel", "subscriber reported: duration=${duration}ms")
                    StatHelper.statCommon(
                        "event_sb_impressions",
                        mapOf(
                            "from" to "ai brief",
                            "type" to "0",
                            "duration" to duration.toString(),
                        )
                    )
                    // 仅在可见时上报后重新开始计时
                    if (isVisible && impressionStartMillis.get() == 0L) {
                        // The timer restarts only while the view is visible; a hidden view leaves
                        // it cleared until the next visible call.
                        impressionStartMillis.set(System.currentTimeMillis())
                    }
                }
            }
        }
    }

    /**
     * A topic's impression starts when it is first seen and is reported with its duration once it
     * is no longer seen.
     */
    fun recordTopicImpression(topic: NewsTopicUpdateUI, isVisible: Boolean) {
        // The lambda is inline, so the return inside it leaves the whole function. A visible call
        // only records the start, and putIfAbsent keeps the earliest start time.
        val start = synchronized(pendingImpressions) {
            if (isVisible) {
                pendingImpressions.putIfAbsent(topic, System.currentTimeMillis())
                return
            }
            // Returns null for a topic that was never marked visible, so that hide call reports
            // nothing.
            pendingImpressions.remove(topic)
        } ?: return
        // Reporting happens outside the lock. Unlike the widget timer, any duration is reported,
        // even a very short one.
        Companion.reportTopicImpression(topic, System.currentTimeMillis() - start)
    }

    fun reportAllCommon() {
        Logger3.debug("NewsTopicWidgetViewModel", "reportAllCommon")
        // Closes the widget timer first, so its impression is sent before the topics.
        impressionCollector(false)
        runCatching {
            val pairList = kotlin.collections.mutableListOf<Pair<NewsTopicUpdateUI, Long>>()
            // Copies the entries and clears the map in one locked step, so a concurrent
            // recordTopicImpression cannot report the same entry twice.
            synchronized(pendingImpressions) {
                pendingImpressions.forEach { key, value -> pairList.add(key to value) }
                pendingImpressions.clear()
            }
            pairList.forEach { pair ->
                val key = pair.first
                val timestamp = pair.second
                // Durations are measured at flush time, so topics still on screen count up to now.
                val duration = System.currentTimeMillis() - timestamp
                Logger3.debug("NewsTopicWidgetViewModel", "topicTitle=${key.topicTile} duration=${duration}ms")
                Companion.reportTopicImpression(key, duration)
            }
            StatHelper.statPost(GlobalContext.getAppContext(), "trigger report all common")
        }.exceptionOrNull()?.let {
            Logger3.error("NewsTopicWidgetViewModel", "reportAllCommon error, msg=$it")
        }
    }

    /**
     * Each call launches a separate collector that gets the current value first. It runs until the
     * caller cancels the returned Job.
     */
    fun collectNewsTopicUpdateDataFlow(block: suspend (value: NewsTopicUiState) -> Unit): Job =
        CommonCoroutine.mainScope.launch {
            topicUiState.collect(block)
        }

    fun collectSubscribeTopicUpdates(block: suspend (value: List<TopicUpdate>) -> Unit): Job =
        CommonCoroutine.mainScope.launch {
            topicUpdates.collect(block)
        }

    /**
     * Returns the launched Job, and the collecting itself is done by CollectViewState1.run.
     */
    fun collectViewState(block: suspend (Int) -> Unit): Job =
        CommonCoroutine.mainScope.launch { CollectViewState1(this@NewsTopicWidgetViewModel, block).run() }

    fun collectSubscribeViewStateFlow(block: suspend (Int) -> Unit): Job =
        CommonCoroutine.mainScope.launch { CollectSubscribeViewStateFlow1(this@NewsTopicWidgetViewModel, block).run() }

    fun collectSubscriberList(block: suspend (List<TopicBrief>) -> Unit): Job =
        CommonCoroutine.mainScope.launch { CollectSubscriberList1(this@NewsTopicWidgetViewModel, block).run() }

    /**
     * Turns each NewsSubscriberSum emission into state-flow updates on the owning view model.
     */
    private class SubscriberSumCollector(private val viewModel: NewsTopicWidgetViewModel) : FlowCollector<NewsSubscriberSum> {
        override suspend fun emit(value: NewsSubscriberSum) {
            handleSubscriberSum(value)
        }

        private suspend fun handleSubscriberSum(value: NewsSubscriberSum) {
            Logger3.debug(
                "NewsTopicWidgetViewModel",
                "data update state=${value.cardState}" +
                        "subscriberTopicNewsItemList=${value.subscriberTopicNewsItemList?.size}"
            )
            viewModel.cardState.value = value.cardState

            // With a null list, topicUpdates and topicUiState keep their previous values.
            val subscriberTopicNewsItemList = value.subscriberTopicNewsItemList ?: return
            viewModel.topicUpdates.value = subscriberTopicNewsItemList
            // Only the first daily update of each topic is used. Its news is sorted with
            // PublishTimeComparator, and updateTotalCount counts all of it. The items are then
            // sorted again with UpdateTimeComparator and cut to three. For example, five news
            // items give a count of 5 and a list of 3.
            viewModel.topicUiState.value = NewsTopicUiState(
                subscriberTopicNewsItemList.map { topic ->
                    val newsListOneDay =
                        topic.topicDailyUpdateDataList?.firstOrNull()?.topicNewsList?.sortedWith(PublishTimeComparator<TopicNews>())
                    // Checking the flag first avoids building the per-news log string when debug
                    // logging is off.
                    if (Logger3.debugEnabled.get()) {
                        Logger3.debug(
                            "DataConverter",
                            "title:${topic.title} updateTime:${topic.updateTime} createTime:${topic.createTime} newsListOneDay:${newsListOneDay?.map { "${it.title} ${it.publishTime}" }}"
                        )
                    }
                    NewsTopicUpdateUI(
                        topicId = topic.id.orEmpty(),
                        topicTile = topic.title.orEmpty(),
                        updateTime = topic.updateTime,
                        updateTotalCount = newsListOneDay?.size ?: 0,
                        durationSeconds = topic.topicDailyUpdateDataList?.firstOrNull()?.podcast?.durationSeconds
                            ?: 0L,
                        playUrl = topic.topicDailyUpdateDataList?.firstOrNull()?.podcast?.url
                            ?: "",
                        newsList =
                            newsListOneDay?.map {
                                NewsTopicUpdateUIItem(
                                    title = it.title.orEmpty(),
                                    updateTime = it.publishTime,
                                    source = it.sourceName.orEmpty(),
                                    picUrl = it.poster,
                                    url = it.url,
                                )
                            }?.sortedWith(UpdateTimeComparator<NewsTopicUpdateUIItem>())?.take(3) ?: emptyList(),
                    )
                }
            )
        }
    }

    /** Hands each collected value to [block]. */
    internal class FlowFunctionAdapter<T>(private val block: suspend (T) -> Unit) : FlowCollector<T> {
        override suspend fun emit(value: T) {
            block(value)
        }
    }

    companion object {
        /**
         * Compared with a strict greater-than, so a widget impression of exactly 1000 ms is not
         * reported.
         */
        private const val FLOAT_BALL_IMPRESSION_THRESHOLD_MS = 1_000L

        /**
         * Used both for a topic leaving view and for the bulk flush in reportAllCommon, with the
         * topic title and id added to the event.
         */
        fun reportTopicImpression(topic: NewsTopicUpdateUI, duration: Long) {
            StatHelper.statCommon(
                "event_sb_topic_impressions",
                mapOf(
                    "from" to "ai brief",
                    "topic_title" to topic.topicTile,
                    "topic_id" to topic.topicId,
                    "type" to "0",
                    "duration" to duration.toString(),
                )
            )
        }
    }
}
