/*
 * Holds the news widget's live state: lazily created state flows for the topic list, the play list
 * and a view-state code, plus a channel of preference-change events, which callers observe through
 * the collect methods on the main scope. News updates from NewsDataModel are cut to at most ten
 * topics, mapped to ContentItem and published to both the topic and play-list flows. A content
 * observer on the preference_changed URI reloads topics and sends an event, and agreement updates
 * reload topics once agreement holds. Creating an instance registers that observer and starts a
 * view-state coroutine at once.
 */
package com.oplus.shortcuts.news.widget.board

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import com.oplus.shortcuts.api.ApiUris
import com.oplus.shortcuts.common.coroutine.CommonCoroutine
import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.common.utils.ProviderUtils
import com.oplus.shortcuts.news.entity.ContentItem
import com.oplus.shortcuts.news.model.NewsDataModel
import com.oplus.shortcuts.news.service.PreferChangeEvent
import com.oplus.shortcuts.player.data.PlayList
import com.oplus.shortcuts.player.impl.converter.toPlayList
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow

class NewsWidgetViewModel(
    context: Context
){

    companion object {
        /**
         * Built by appending the segment preference_changed to ApiUris.baseUri; init registers
         * contentObserver against it.
         */
        private val preferenceChangedUri = Uri.withAppendedPath(
            ApiUris.baseUri,
            "preference_changed"
        )

        internal fun NewsWidgetViewModel.isAgreed() = NewsDataModel.checkAgreeStatement(false)
        /**
         * Any earlier job is cancelled before the write, so at most one update job from here is
         * live; only state 20 starts a new one. Example: setViewState(20) then setViewState(5)
         * cancels the first job and launches none.
         */
        internal fun NewsWidgetViewModel.setViewState(state: Int) {
            viewStateJob?.cancel()
            viewStateFlow.value.value = state
            // 状态为20时启动视图状态更新任务
            if (state == 20) {
                viewStateJob = CommonCoroutine.globalScope.launch(
                    block = NewsWidgetViewModelUpdateViewStateClosure(this)
                )
            }
        }
    }

    internal val appContext = context
    /**
     * Each flow sits in a Lazy, so callers write .value.value: the first creates the
     * MutableStateFlow, the second is its current value. Starting values are an empty list, null
     * and 0.
     */
    internal val newsTopicFlow = lazy { MutableStateFlow(emptyList<ContentItem>()) }
    internal val playListFlow = lazy { MutableStateFlow<PlayList?>(null) }
    internal val preferChangeEventChannel: Channel<PreferChangeEvent> by lazy(NewsWidgetViewModelPreferChangeEventChannelClosure2)
    internal val viewStateFlow = lazy { MutableStateFlow(0) }

    /**
     * With a null Handler, onChange runs on whatever thread delivers the notification, so it only
     * launches work and uses the non-suspending trySend.
     */
    internal val contentObserver: ContentObserver = object : ContentObserver(null) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            Logger3.info("NewsWidgetViewModel", "onChange, user-prefer selections updated")
            loadTopics()
            // 用户切换可选兴趣，则手动偏好变更并发送通道事件
            preferChangeEventChannel.trySend(PreferChangeEvent)
        }
    }

    /**
     * A null update is ignored; null topics give an empty list and a null taskId becomes an empty
     * string. Example: 15 topics yield 10 items.
     */
    internal val dataJob = NewsDataModel.collectNewsData { newsTopics ->
        Logger3.info("NewsWidgetViewModel", "update data :${newsTopics?.topics?.size}")
        newsTopics?.also {
            val newsItems = newsTopics.topics?.take(10)?.map { topic ->
                ContentItem(
                    taskId = newsTopics.taskId ?: "",
                    topicId = topic.topicId,
                    icon = topic.poster ?: "",
                    title = topic.title,
                    source = topic.aggregationInfo,
                    brief = topic.brief,
                    updateTime = topic.updateTime,
                    contentSpeechUrl = topic.ttsUrl,
                    prologueStream = newsTopics.prologueTtsUrl,
                    conclusionStream = newsTopics.conclusionTtsUrl,
                    hotTags = topic.hotTags
                )
            } ?: emptyList()
            CommonCoroutine.globalScope.launch(
                block = NewsWidgetViewModelHandleTopicsClosure(this, newsItems)
            )
            // The two flows are set one after another, so collectors get separate emissions rather
            // than one combined update.
            newsTopicFlow.value.value = newsItems
            playListFlow.value.value = newsTopics.toPlayList()
        }
    }

    internal val agreementJob = NewsDataModel.collectAgreementData {
        Logger3.info("NewsWidgetViewModel", "on Agreement update: $it")
        // When this check fails, the update is only logged and nothing reloads.
        if (NewsDataModel.checkAgreeStatementDefault()) {
            loadTopics()
        }
    }

    private var viewStateJob: Job? = null

    /**
     * Runs after every property above is initialized, so contentObserver and the data and
     * agreement collectors exist before the observer is registered.
     */
    init {
        ProviderUtils.registerObserver(context, contentObserver, preferenceChangedUri, true)
        CommonCoroutine.globalScope.launch(block = NewsWidgetViewModelInitViewStateClosure(this))
    }

    /**
     * Each call launches a new main-scope coroutine. Collecting a StateFlow never completes, so
     * the caller must cancel the returned Job to stop it.
     */
    fun collectPreferChangeEvent(block: (PreferChangeEvent) -> Unit): Job =
        CommonCoroutine.mainScope.launch(block = NewsWidgetViewModelCollectPreferChangeEventClosure(this, block))

    fun collectNewsData(block: suspend (List<ContentItem>) -> Unit): Job =
        CommonCoroutine.mainScope.launch(block = NewsWidgetViewModelCollectNewsDataClosure(this, block))

    fun collectPlayList(block: suspend (PlayList?) -> Unit): Job =
        CommonCoroutine.mainScope.launch(block = NewsWidgetViewModelCollectPlayListClosure(this, block))

    fun collectViewState(block: suspend (Int) -> Unit): Job =
        CommonCoroutine.mainScope.launch(block = NewsWidgetViewModelCollectViewStateClosure(this, block))

    /**
     * Returns at once; the load runs on the global scope.
     */
    fun loadTopics() {
        Logger3.proApiD("NewsWidgetViewModel", "loadTopics SDK VERSION:1.1.3-betad1e32d5")
        CommonCoroutine.globalScope.launch(block = NewsWidgetViewModelLoadTopicsClosure(this, true))
    }
}
