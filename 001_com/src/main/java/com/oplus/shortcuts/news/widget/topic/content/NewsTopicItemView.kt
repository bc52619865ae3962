/*
 * A card that inflates the topic item layout. bind fills the labels from a NewsTopicUpdateUI,
 * rebuilds one NewsTopicContentItemView for each news item, and loads the first available picture
 * as a bitmap into MaskColorTarget. That target copies the picture and works out the tint on
 * Dispatchers.Default. The last bound topic is kept for impression records.
 */
package com.oplus.shortcuts.news.widget.topic.content

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.oplus.pantanal.ums.R
import com.oplus.shortcuts.common.coroutine.CommonCoroutine
import com.oplus.shortcuts.news.entity.NewsTopicUpdateUI
import com.oplus.shortcuts.news.widget.loading.ScalableCardView
import com.oplus.shortcuts.news.widget.topic.NewsTopicWidgetViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * One topic of the topic widget: its title, source and update time, tinted after the main colour
 * of its first news picture, with a play button; expanded, it lists the topic's news.
 */
class NewsTopicItemView(context: Context) : ScalableCardView(context, null) {

    var playClickListener: ((Int) -> Unit)? = null

    /** The tints a topic takes when its picture gives no usable colour. */
    val colorPalette: List<Int> = listOf(
        R.color.ai_news_topic_mask_color_1, R.color.ai_news_topic_mask_color_2,
        R.color.ai_news_topic_mask_color_3, R.color.ai_news_topic_mask_color_4,
        R.color.ai_news_topic_mask_color_5, R.color.ai_news_topic_mask_color_6
    ).map { ContextCompat.getColor(context, it) }

    /**
     * With attachToRoot true, inflate returns this card itself. Each child lookup below is
     * nullable, so a missing id only skips that part of bind.
     */
    private val content: View = LayoutInflater.from(context).inflate(R.layout.ai_news_topic_item, this, true)
    val gradientView: View? = content.findViewById(R.id.topic_item_gradient)
    val maskView: View? = content.findViewById(R.id.topic_item_mask)
    val titleText: TextView? = content.findViewById(R.id.topic_item_title)
    val timeText: TextView? = content.findViewById(R.id.topic_item_time)
    val fromText: TextView? = content.findViewById(R.id.topic_item_from)
    val sourceText: TextView? = content.findViewById(R.id.topic_item_source)
    private val playButton: ImageView? = content.findViewById(R.id.topic_item_play)
    private val newsContainer: LinearLayout? = content.findViewById(R.id.topic_item_news)

    /**
     * Null until the first bind, so checkTimingForSingleView records nothing before then.
     */
    private var topic: NewsTopicUpdateUI? = null

    /**
     * Clears the news rows before adding new ones, so binding again never duplicates rows. index
     * goes to the play button's listener.
     */
    fun bind(index: Int, item: NewsTopicUpdateUI) {
        topic = item
        titleText?.text = item.topicTile
        fromText?.text = context.getString(R.string.ai_news_topic_update_count_one, item.updateTotalCount)
        sourceText?.text = item.newsList.firstOrNull()?.source
        // The updateTime is read as epoch milliseconds and shown relative to now.
        timeText?.text = DateUtils.getRelativeTimeSpanString(item.updateTime)
        playButton?.setOnClickListener(NewsTopicPlayClickListener(index, this))
        newsContainer?.removeAllViews()
        item.newsList.forEach { news ->
            val newsView = NewsTopicContentItemView(context)
            newsView.titleText?.text = news.title
            newsView.fromText?.text = news.source
            newsView.timeText?.text = DateUtils.getRelativeTimeSpanString(news.updateTime)
            // A news icon loads only when the item has a picUrl and the layout has an icon view.
            news.picUrl?.let { url -> newsView.iconImage?.let { Glide.with(context).load(url).into(it) } }
            newsView.setOnClickListener(NewsTopicItemClickListener(news, newsView, item))
            newsContainer?.addView(newsView)
        }
        // Takes the first non-null picUrl. For example, if news 1 has none and news 2 has one,
        // news 2's is used. If no news item has a picture, no bitmap request is made and the tint
        // is left as it was.
        val picUrl = item.newsList.firstNotNullOfOrNull { it.picUrl } ?: return
        // A new target is made on each bind.
        Glide.with(context).asBitmap().load(picUrl).into(MaskColorTarget(this))
    }

    /**
     * animate is not used; only the visibility changes.
     */
    fun setExpanded(expanded: Boolean, animate: Boolean) {
        newsContainer?.visibility = if (expanded) View.VISIBLE else View.GONE
    }

    /** Sizes a label to its text, so the tinted labels keep their own width over the mask. */
    fun changeWidth(textView: TextView) {
        val params = textView.layoutParams ?: return
        // Example: text measured at 120 px with 8 px padding on each side gives a width of 136 px.
        params.width = textView.paint.measureText(textView.text.toString()).toInt() +
            textView.paddingLeft + textView.paddingRight
        textView.layoutParams = params
    }

    fun checkTimingForSingleView(viewModel: NewsTopicWidgetViewModel?, isVisible: Boolean) {
        // Does nothing before a bind or when viewModel is null.
        val item = topic ?: return
        viewModel?.recordTopicImpression(item, isVisible)
    }

    /** Takes the main colour of the loaded picture off the main thread. */
    private class MaskColorTarget(private val view: NewsTopicItemView) : CustomTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            // Copies the bitmap because Glide owns the resource it delivers. The background work
            // then reads a bitmap that Glide cannot clear or reuse.
            val copy = resource.copy(Bitmap.Config.ARGB_8888, false)
            CommonCoroutine.scope.launch(
                Dispatchers.Default,
                block = NewsTopicItemViewGetMaskColorOnResourceReadyClosure1x1(view, copy)
            )
        }

        /**
         * The copy is already taken, so there is nothing to release.
         */
        override fun onLoadCleared(placeholder: Drawable?) {
        }
    }
}
