/*
 * A frame view for the subscriber card. It inflates a layout holding a chip group, a loading card
 * and an error card, and shows one of them according to a numeric state. Every visibility change
 * and topic update is deferred through CommonCoroutine.post instead of being applied at once. Both
 * error states attach a retry listener to the error action, which asks the data model to reload.
 */
package com.oplus.shortcuts.news.widget.topic.subscriber

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.oplus.pantanal.ums.R
import com.oplus.shortcuts.common.coroutine.CommonCoroutine
import com.oplus.shortcuts.news.subs.TopicBrief
import com.oplus.shortcuts.news.widget.loading.AiNewsGradientLoadingView
import com.oplus.shortcuts.news.widget.loading.ScalableCardView
import kotlin.jvm.JvmOverloads

class SubscriberContainerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs, 0) {

    /**
     * These are nullable because findViewById returns null when the layout lacks the id, and every
     * use goes through ?. so a missing view is skipped.
     */
    val chipGroup: SubscriberChipGroupView?
    val loadingView: ScalableCardView?
    val errorView: ScalableCardView?
    private val errorText: TextView?
    private val errorAction: TextView?
    private val gradientLoadingView: AiNewsGradientLoadingView?

    init {
        // attachToRoot is true, so the layout's views become children of this frame and the
        // lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.ai_news_subscriber_container_view, this, true)
        this.chipGroup = this.findViewById(R.id.subscriber_chip_group)
        this.loadingView = this.findViewById(R.id.subscriber_loading_view)
        this.errorView = this.findViewById(R.id.subscriber_error_view)
        this.errorText = this.findViewById(R.id.subscriber_error_text)
        this.errorAction = this.findViewById(R.id.subscriber_error_action);
        this.gradientLoadingView = this.findViewById(R.id.gradient_loading_view)
    }

    fun setState(state: Int) {
        // 100: content, -400: network error, -200: content error, anything else: loading
        when (state) {
            // In the content state only the chip group is visible.
            100 -> {
                CommonCoroutine.post {
                    this.chipGroup?.visibility = View.VISIBLE
                    this.loadingView?.visibility = View.GONE
                    this.errorView?.visibility = View.GONE
                }
            }

            -400 -> {
                // The message string is read before posting, and only the view changes are
                // deferred.
                val errorTextStr = context.getString(R.string.ai_news_topic_subscriber_net_failed)
                CommonCoroutine.post {
                    this.chipGroup?.visibility = View.GONE
                    this.loadingView?.visibility = View.GONE
                    this.errorView?.visibility = View.VISIBLE
                    this.errorText?.text = errorTextStr
                    // A fresh retry listener is set each time this state is entered.
                    this.errorAction?.setOnClickListener(RetryClickListener(this))
                }
            }

            -200 -> {
                // This matches the network error state and differs only in the message text.
                val errorTextStr = this.context.getString(R.string.ai_news_topic_subscriber_content_failed)
                CommonCoroutine.post {
                    this.chipGroup?.visibility = View.GONE
                    this.loadingView?.visibility = View.GONE
                    this.errorView?.visibility = View.VISIBLE
                    this.errorText?.text = errorTextStr
                    this.errorAction?.setOnClickListener(RetryClickListener(this))
                }
            }

            // Zero and every other unlisted value, such as 5 or -1, show the loading card and
            // start its gradient animation.
            0 -> {
                CommonCoroutine.post {
                    this.chipGroup?.visibility = View.GONE
                    this.loadingView?.visibility = View.VISIBLE
                    this.errorView?.visibility = View.GONE
                    this.gradientLoadingView?.startAnimation()
                }
            }

            else -> {
                CommonCoroutine.post {
                    this.chipGroup?.visibility = View.GONE
                    this.loadingView?.visibility = View.VISIBLE
                    this.errorView?.visibility = View.GONE
                    this.gradientLoadingView?.startAnimation()
                }
            }
        }
    }

    /**
     * Posts the new list to the chip group, and if there is no chip group the update is dropped.
     */
    fun updateTopics(dataList: List<TopicBrief>) {
        this.chipGroup?.let {
            CommonCoroutine.post(SubscriberChipGroupViewUpdateTopicListClosure(it, dataList))
        }
    }
}
