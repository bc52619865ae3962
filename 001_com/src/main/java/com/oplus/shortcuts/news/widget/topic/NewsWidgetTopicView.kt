/*
 * Hosts a news topic card. It inflates its layout into this ConstraintLayout and keeps references
 * to the loading, content, error, subscriber and topic views, so the sibling closure classes can
 * switch which panel shows. At construction it registers only for its own attach state;
 * global-layout and window-focus listeners live on the view tree just while attached. Focus
 * changes and scroll closures call checkSubscriberView, which reports impressions from visible
 * views to the shared viewModel, and detaching flushes with reportAllCommon. updateCardWidth
 * applies one width to the subscriber container's children and to this view's own panels.
 */
package com.oplus.shortcuts.news.widget.topic

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.oplus.pantanal.ums.R
import com.oplus.shortcuts.common.coroutine.CommonCoroutine
import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.news.utils.ViewVisibilityUtils
import com.oplus.shortcuts.news.widget.loading.AiNewsGradientLoadingView
import com.oplus.shortcuts.news.widget.loading.ScalableCardView
import com.oplus.shortcuts.news.widget.topic.content.NewsTopicUpdateView
import com.oplus.shortcuts.news.widget.topic.subscriber.SubscriberContainerView
import kotlinx.coroutines.Job

class NewsWidgetTopicView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), View.OnAttachStateChangeListener,
    ViewTreeObserver.OnWindowFocusChangeListener {

    companion object {
        private const val TAG = "NewsWidgetSubscriberView"
    }

    /**
     * Set from outside; while null, chip impressions and the detach flush are skipped.
     */
    var viewModel: NewsTopicWidgetViewModel? = null

    val loadingView: ScalableCardView?
    val contentView: NewsTopicUpdateView?
    val errorView: ScalableCardView?
    val errorText: TextView?
    val errorAction: TextView?
    val gradientLoadingView: AiNewsGradientLoadingView
    /**
     * Holds its own chipGroup, loadingView and errorView, distinct from this view's same-named
     * panels.
     */
    val subscriberContainer: SubscriberContainerView?
    val topicContainer: FrameLayout?

    internal var scrollJob: Job? = null

    /**
     * Kept as a field so the exact instance added on attach can be removed on detach.
     */
    private val onGlobalLayoutListener: TopicLayoutListener


    init {

        // Attaches the inflated children to this view, which must happen before any findViewById
        // below.
        LayoutInflater.from(context).inflate(R.layout.ai_news_subscriber_view, this, true)
        loadingView = findViewById(R.id.subscriber_loading_view)
        contentView = findViewById(R.id.subscriber_content)
        errorView = findViewById(R.id.subscriber_error_view)
        errorText = findViewById(R.id.subscriber_error_text)
        errorAction = findViewById(R.id.subscriber_error_action)
        // Forced non-null, so construction throws if the layout lacks this id.
        gradientLoadingView = findViewById<AiNewsGradientLoadingView>(R.id.gradient_loading_view)!!
        subscriberContainer = findViewById(R.id.subscriber_container)
        topicContainer = findViewById(R.id.subscriber_topic_container)

        // Tree observer listeners are added on attach and removed on detach.
        onGlobalLayoutListener = TopicLayoutListener(this)
        // Tree observer listeners are paired add/remove per attach cycle, so repeated attaches do
        // not stack them.
        addOnAttachStateChangeListener(this)
    }

    /**
     * The reason is only logged; the check reports content impressions first, then chip-group
     * visibility.
     */
    fun checkSubscriberView(reason: String) {
        Logger3.debug(TAG, "checkReason=$reason")
        contentView.run {
            // Any exception from reporting is caught and logged, so focus and scroll callbacks
            // never see it.
            runCatching {
                // Content impressions are skipped while the content view is GONE, as in the
                // loading and error states.
                if (this != null && visibility == VISIBLE) this.reportImpressions(viewModel)
                subscriberContainer?.run {
                    // Inside the container's run block, this is the container, so the widget's
                    // viewModel needs the qualified reference.
                    val model = this@NewsWidgetTopicView.viewModel
                    chipGroup?.run {
                        // The collector is called only while the chip group is VISIBLE, and
                        // receives whether ViewVisibilityUtils finds it visible on screen.
                        if (visibility == VISIBLE)
                            model?.impressionCollector(
                                visibility == VISIBLE && ViewVisibilityUtils.isViewVisible(context, this)
                            )
                    }
                }
            }.onFailure {
                Logger3.error(TAG, "checkSubscriberView failed, msg=$it")
            }
        }
    }


    /**
     * Width is a LayoutParams width in pixels, e.g. 720 sets every matching panel to 720 px; views
     * whose params are not FrameLayout.LayoutParams are left unchanged.
     */
    fun updateCardWidth(width: Int) {
        CommonCoroutine.runOnMain {
            // 更新 SubscriberContainer 的布局参数
            subscriberContainer?.run {
                // 1. 更新 chipGroup 的布局参数
                chipGroup?.let { view ->
                    (view.layoutParams as? FrameLayout.LayoutParams)?.let { params ->
                        params.width = width
                        // Reassigning the mutated params lets the view register the new width
                        // before the layout pass.
                        view.layoutParams = params
                        view.requestLayout()
                    }
                }

                // 2. 更新 loadingView 的布局参数
                this.loadingView?.let { view ->
                    (view.layoutParams as? FrameLayout.LayoutParams)?.let { params ->
                        params.width = width
                        view.layoutParams = params
                        view.requestLayout()
                    }
                }

                // 3. 更新 errorView 的布局参数
                this.errorView?.let { view ->
                    (view.layoutParams as? FrameLayout.LayoutParams)?.let { params ->
                        params.width = width
                        view.layoutParams = params
                        view.requestLayout()
                    }
                }
            }
            Logger3.info(TAG, "update subscriberContainerView")
            // 更新NewsWidgetTopicView子视图的布局参数
            loadingView?.run {
                layoutParams = (layoutParams as? FrameLayout.LayoutParams)?.apply {
                    this.width = width
                }
                requestLayout()
            }
            contentView?.run {
                layoutParams = (layoutParams as? FrameLayout.LayoutParams)?.apply {
                    this.width = width
                }
                requestLayout()
            }
            errorView?.run {
                layoutParams = (layoutParams as? FrameLayout.LayoutParams)?.apply {
                    this.width = width
                }
                requestLayout()
            }
        }
    }

    override fun onViewAttachedToWindow(v: View) {
        Logger3.debug(TAG, "View attached to window")
        // Added here rather than in init because the view tree observer can change when the view
        // is attached to a window.
        viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener)
        viewTreeObserver.addOnWindowFocusChangeListener(this)
    }

    override fun onViewDetachedFromWindow(v: View) {
        Logger3.debug(TAG, "View detached from window")
        viewTreeObserver.removeOnGlobalLayoutListener(onGlobalLayoutListener)
        viewTreeObserver.removeOnWindowFocusChangeListener(this)
        // Flushes pending reports, since no further focus or scroll checks happen after detach.
        viewModel?.reportAllCommon()
    }


    /**
     * Both gaining and losing focus trigger a check; the reason string records which one.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        Logger3.debug(TAG, "Window focus changed: $hasFocus")
        if (!hasFocus) {
            checkSubscriberView("focus changed hasFocus=$hasFocus")
        } else {
            checkSubscriberView("focus changed hasFocus=$hasFocus")
        }
    }

    fun setPlayListener(listener: (Int) -> Unit) {
        // Does nothing when the content view is missing.
        contentView?.setPlayClickListener(listener)
    }

}
