/*
 * Checks two widget paths. NewsTopicWidgetViewModel turns the subscriber sum it reads from
 * NewsDataModel's shared flow into topic UI state. NewsWidgetClient hands out a new widget after
 * its holder is released. The first test writes that shared flow and restores the earlier value in
 * finally, so later tests see it unchanged. The view model's state arrives later, so the test
 * polls in real time.
 */
package com.oplus.shortcuts.news.widget.topic

import android.app.Application
import android.os.Looper
import com.oplus.shortcuts.news.model.NewsDataModel
import com.oplus.shortcuts.news.subs.NewsSubscriberSum
import com.oplus.shortcuts.news.subs.TopicNews
import com.oplus.shortcuts.news.subs.TopicPodcast
import com.oplus.shortcuts.news.subs.TopicUpdate
import com.oplus.shortcuts.news.subs.TopicUpdateBatch
import com.oplus.shortcuts.news.widget.NewsWidgetClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The subscribed-topics widget: a subscriber sum from the news model becomes the topic view's state. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NewsTopicWidgetViewModelTest {
    /**
     * Only the title and time vary, and the time decides which news are listed and in what order.
     */
    private fun news(title: String, time: Long) = TopicNews("id-$title", title, "https://example.invalid/$title", "src", time, null, null)

    @Test
    fun subscriberSumBecomesTopicStateWithTheThreeLatestNews() {
        val batch = TopicUpdateBatch(
            "task", 0L, null,
            listOf(news("a", 10), news("b", 40), news("c", 20), news("d", 30)),
            TopicPodcast("https://example.invalid/pod.mp3", 90L, null)
        )
        val topic = TopicUpdate("t1", "Topic", 1L, 50L, null, listOf(batch))
        val flow = NewsDataModel.getSubscriberSumFlow()
        val before = flow.value
        flow.value = NewsSubscriberSum(true, 100, listOf(topic))
        try {
            val viewModel = NewsTopicWidgetViewModel()
            // Polls for up to five seconds of real time until the topic list is no longer empty.
            val deadline = System.currentTimeMillis() + 5_000
            while (viewModel.topicUiState.value.topics.isEmpty() && System.currentTimeMillis() < deadline) {
                Thread.sleep(20)
            }

            val ui = viewModel.topicUiState.value.topics.single()
            assertEquals(100, viewModel.cardState.value)
            assertEquals("Topic", ui.topicTile)
            // All four news of the batch are counted, even though only three are listed.
            assertEquals(4, ui.updateTotalCount)
            assertEquals(90L, ui.durationSeconds)
            // The three with the highest time, newest first: b 40, d 30, c 20. a at 10 is dropped.
            assertEquals(listOf("b", "d", "c"), ui.newsList.map { it.title })
        } finally {
            flow.value = before
        }
    }

    @Test
    fun aWidgetAskedForRightAfterReleaseIsNotTheReleasedOne() {
        val context = RuntimeEnvironment.getApplication()
        val released = NewsWidgetClient.getNewsWidget(2, context)
        NewsWidgetClient.holder.release()
        val next = NewsWidgetClient.getNewsWidget(2, context)
        // Idles the main looper so any work posted by the release runs before the comparison.
        shadowOf(Looper.getMainLooper()).idle()

        // The widget obtained after the release must be a different object from the released one.
        assertNotSame(released, next)
    }
}
