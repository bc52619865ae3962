/*
 * Inflates the topic content item layout into this constraint layout and keeps references to its
 * text, icon, dot and line child views, so callers can fill and style one news row without
 * searching for the views again.
 */
package com.oplus.shortcuts.news.widget.topic.content

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.imageview.ShapeableImageView
import com.oplus.pantanal.ums.R
import kotlin.jvm.JvmOverloads

class NewsTopicContentItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * Each reference is nullable because findViewById returns null when the inflated layout has no
     * view with that id, so callers must use safe calls.
     */
    val fromText: TextView?
    val titleText: TextView?
    val timeText: TextView?
    val iconImage: ShapeableImageView?
    val dotImage: ImageView?

    val view: View?
    val lineView: View?
    val lineEndView: View?
    val topView: View?

    init {
        // attachToRoot is true, so the layout's children become children of this view, and the
        // lookups below search them.
        LayoutInflater.from(context).inflate(R.layout.ai_news_topic_content_item, this, true)
        fromText = findViewById(R.id.text_topic_item_from)
        titleText = findViewById(R.id.text_topic_item_title)
        timeText = findViewById(R.id.text_topic_item_time)
        // The icon id comes from the garsatia.app R class, not the module's own R.
        iconImage = findViewById(garsatia.app.R.id.icon)
        dotImage = findViewById(R.id.text_topic_item_dot)
        view = findViewById(R.id.view)
        lineView = findViewById(R.id.view_line)
        lineEndView = findViewById(R.id.view_line_end)
        topView = findViewById(R.id.view_top)
    }

}
