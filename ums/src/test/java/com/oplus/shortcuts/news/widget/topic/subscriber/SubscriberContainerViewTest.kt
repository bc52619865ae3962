/*
 * Checks SubscriberContainerView, the subscriber card of the topic widget. State 100 shows the
 * chip group of topics. Picking a chip marks that topic and switches the title and the bottom
 * layouts. State -400 replaces the group with a network error card. The title's text size follows
 * the font scale once. The main looper is idled after setState and updateTopics, before any view
 * is read.
 */
package com.oplus.shortcuts.news.widget.topic.subscriber

import android.app.Application
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.oplus.pantanal.ums.R
import com.oplus.shortcuts.news.subs.TopicBrief
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The subscriber card of the topic widget: its topic chips, picking one, and its error state. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SubscriberContainerViewTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun pickingAChipOffersToSubscribe() {
        val container = SubscriberContainerView(context)
        container.setState(100)
        // Eight topics are offered, and the group keeps six of them.
        container.updateTopics((1..8).map { TopicBrief("id$it", "Topic $it", 0f, 0f, 0L, null) })
        shadowOf(Looper.getMainLooper()).idle()

        val chipGroup = container.findViewById<SubscriberChipGroupView>(R.id.subscriber_chip_group)!!
        assertEquals(View.VISIBLE, chipGroup.visibility)
        assertEquals(6, chipGroup.topicList.size)
        val adapter = chipGroup.adapter!!
        assertEquals(6, adapter.itemCount)
        assertEquals(context.getString(R.string.ai_news_subscriber_title), chipGroup.titleView!!.text)

        // A holder is created and bound to position 1 by hand, so clicking its chip acts on the
        // second topic.
        val holder = adapter.onCreateViewHolder(chipGroup.recyclerView!!, 0) as ChipViewHolder
        adapter.onBindViewHolder(holder, 1)
        holder.chip.performClick()

        // The click sets that topic's subscribe to 1. The title then counts one picked topic, and
        // the done layout replaces the description.
        assertEquals(1, chipGroup.topicList[1].subscribe)
        assertEquals(context.getString(R.string.ai_news_topic_subscribe_select, 1), chipGroup.titleView!!.text)
        assertEquals(View.VISIBLE, chipGroup.subscriberDoneLayout!!.visibility)
        assertEquals(View.GONE, chipGroup.subscriberDesLayout!!.visibility)
    }

    @Test
    @Config(fontScale = 1.1f)
    fun aLargerFontScalesTheTitleOnce() {
        val container = SubscriberContainerView(context)
        val title = container.findViewById<SubscriberChipGroupView>(R.id.subscriber_chip_group)!!.titleView!!
        // 14 dp at font scale 1.1 gives 15.4 dp, converted to pixels with the display metrics. The
        // title must match within 0.01 px.
        val scaled = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14f * 1.1f, context.resources.displayMetrics)
        assertEquals(scaled, title.textSize, 0.01f)
    }

    @Test
    fun networkErrorShowsTheErrorCard() {
        val container = SubscriberContainerView(context)
        // With -400 the card hides the chip group and shows the network-failure text.
        container.setState(-400)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(View.GONE, container.findViewById<View>(R.id.subscriber_chip_group)!!.visibility)
        assertEquals(View.VISIBLE, container.findViewById<View>(R.id.subscriber_error_view)!!.visibility)
        assertEquals(
            context.getString(R.string.ai_news_topic_subscriber_net_failed),
            container.findViewById<TextView>(R.id.subscriber_error_text)!!.text
        )
    }
}
