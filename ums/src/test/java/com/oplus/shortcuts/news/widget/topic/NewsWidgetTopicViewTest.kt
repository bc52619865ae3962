/*
 * Builds the topic widget's views directly from the application context and inspects them.
 * NewsWidgetTopicView is checked after its subscriber-content or error closure has run. A
 * NewsWidgetContentView row is bound by hand through its adapter. Invoking the closures creates
 * contentView, loadingView and errorView, so a state can be set on them and their visibility read.
 * The checks cover the limit of three topics with a more entry, expanding one topic, a row's
 * fallback tag, and the error message.
 */
package com.oplus.shortcuts.news.widget.topic

import android.app.Application
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.oplus.pantanal.ums.R
import com.oplus.shortcuts.news.entity.ContentItem
import com.oplus.shortcuts.news.entity.NewsTopicUpdateUI
import com.oplus.shortcuts.news.entity.NewsTopicUpdateUIItem
import com.oplus.shortcuts.news.widget.board.NewsWidgetContentView
import com.oplus.shortcuts.news.widget.topic.content.NewsTopicItemView
import com.oplus.shortcuts.news.widget.topic.content.NewsTopicUiState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The topic widget's view: at most three subscribed topics and a "more" entry, and its error state. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NewsWidgetTopicViewTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Each topic has two news items, a time that grows with n, and a title holding n, so topics
     * can be told apart by title.
     */
    private fun topic(n: Int) = NewsTopicUpdateUI(
        "t$n", "Topic $n", 1_000L * n, 2, 60L, "https://example.invalid/$n.mp3",
        listOf(NewsTopicUpdateUIItem("News $n a", 10L, "src", null, null), NewsTopicUpdateUIItem("News $n b", 20L, "src", null, null))
    )

    @Test
    fun showsThreeTopicsAndMoreThenExpandsOne() {
        val view = NewsWidgetTopicView(context)
        // Running this closure creates the content view that setNewsUpdate is then called on.
        NewsWidgetTopicViewInitSubscriberContentViewClosure(view).invoke()
        // Four topics are given, so both the limit of three and the more entry show.
        view.contentView!!.setNewsUpdate(NewsTopicUiState((1..4).map { topic(it) }))

        assertEquals(View.VISIBLE, view.contentView!!.visibility)
        assertEquals(View.GONE, view.loadingView!!.visibility)
        val container = view.findViewById<LinearLayout>(R.id.layout_update_container)!!
        assertEquals(3, container.childCount)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.layout_update_more)!!.visibility)
        val second = container.getChildAt(1) as NewsTopicItemView
        assertEquals("Topic 2", second.titleText!!.text.toString())

        // hasAnimation false applies the change at once, so visibility can be checked right after.
        view.contentView!!.expandItem(1, targetExpanded = true, hasAnimation = false)
        assertEquals(View.VISIBLE, second.findViewById<View>(R.id.topic_item_news)!!.visibility)
        // Only the expanded item shows its news; the first item stays collapsed.
        assertEquals(View.GONE, container.getChildAt(0).findViewById<View>(R.id.topic_item_news)!!.visibility)
    }

    @Test
    fun boardRowOfATopicWithoutDashOrTimeShowsItsId() {
        val view = NewsWidgetContentView(context)
        // The topicId has no dash and no time is set, so the row's tag falls back to the id
        // itself.
        view.items = listOf(ContentItem(topicId = "sports", title = "News"))
        // Creates and binds the first row by hand, with no layout pass.
        val holder = view.adapter.onCreateViewHolder(view.recyclerView, 0)
        view.adapter.onBindViewHolder(holder, 0)

        assertEquals("sports", holder.tagView.text.toString())
        assertEquals("News", holder.titleView.text.toString())
    }

    @Test
    fun errorStateShowsItsMessage() {
        val view = NewsWidgetTopicView(context)
        // Invoking the error closure with a message hides the content and shows that message.
        NewsWidgetTopicViewInitErrorViewClosure(view, "failed").invoke()

        assertEquals(View.VISIBLE, view.errorView!!.visibility)
        assertEquals(View.GONE, view.contentView!!.visibility)
        assertEquals("failed", view.errorText!!.text.toString())
    }
}
