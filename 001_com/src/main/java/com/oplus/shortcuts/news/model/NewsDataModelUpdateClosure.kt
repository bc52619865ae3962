/*
 * Coroutine body that refreshes news topics. It returns early unless the statement has been
 * agreed. Otherwise it asks the provider at ApiUris.baseUri for the topic list and parses the
 * topicInfo JSON into a NewsTopicSum. On success it stamps liveDataTimestamp, stores the object in
 * newsDataFlow and copies categoriesHeadLine into summaryFlow. A missing bundle, a missing key or
 * a parse error only logs, leaving both flows unchanged.
 */
package com.oplus.shortcuts.news.model

import com.oplus.shortcuts.api.ApiUris
import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.common.utils.GsonTool
import com.oplus.shortcuts.common.utils.ProviderUtils
import com.oplus.shortcuts.news.GlobalContext
import com.oplus.shortcuts.news.board.NewsTopicSum
import kotlinx.coroutines.CoroutineScope

internal class NewsDataModelUpdateClosure : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (!NewsDataModel.checkAgreeStatementDefault()) {
            Logger3.d("NewsDataModel", "loadAsync: not agree statement")
            return
        }

        Logger3.d("NewsDataModel", "getTopics start...")
        var topics : NewsTopicSum? = null
        val topicBundle = GlobalContext.getAppContext().run {
            ProviderUtils.callProviderByUri(this, ApiUris.baseUri, "getTopicList", null, null)
        }
        if (topicBundle != null) {
            // runCatching turns a Gson exception into null, so a malformed payload is logged
            // instead of thrown out of the coroutine.
            runCatching {
                topicBundle.getString("topicInfo")?.let {
                    GsonTool.fromJson(it, NewsTopicSum::class.java, null)
                }
            }
            .onFailure { e -> Logger3.e("NewsDataModel", "getTopicsFromBundle, failed, $e") }
            .getOrNull()
            .let {
                if (it != null) {
                    Logger3.d("NewsDataModel", "getTopics:" + it.topics.size)
                    topics = it
                } else {
                    Logger3.d("NewsDataModel", "getTopics: null result")
                    Logger3.w("NewsDataModel", "getTopics, query failed")
                }
            }
        }
        else {
            Logger3.w("NewsDataModel", "getTopics, query failed")
        }
        topics?.run {
            // apply returns the same object after stamping it, so the flow holds the object that
            // was just fetched, carrying the fetch time.
            NewsDataModel.newsDataFlow.value = apply { liveDataTimestamp = System.currentTimeMillis() }
            NewsDataModel.summaryFlow.value = categoriesHeadLine
        }
    }
}
