/*
 * A vertical layout of two gradient text lines that share one gradient as wide as the view.
 * startAnimation places both lines' spring animators at a translate offset, runs them as one
 * parallel step of an AnimationChain2, and posts two runnables that move the gradients.
 * stopAnimation undoes all of this. It runs on detach and again at the start of startAnimation, so
 * a restart replaces the earlier chain and runnables instead of running them twice.
 */
package com.oplus.shortcuts.news.widget.loading

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.oplus.pantanal.ums.R
import kotlinx.coroutines.launch

/**
 * Loading placeholder of the news widgets: a title line and a message line painted by a moving
 * gradient, which spring into place while they fade in.
 */
class AiNewsGradientLoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val titleView = GradientTextView(context).apply { setText(R.string.ai_news_loading_title) }
    private val messageView = GradientTextView(context).apply { setText(R.string.ai_news_loading_message) }

    internal val titleAnimator = LoadingSpringAnimator(titleView)
    /**
     * The message line's animator gets alphaDelay = 100, while the title's keeps the default.
     */
    internal val messageAndLoadingAnimator = LoadingSpringAnimator(messageView, alphaDelay = 100)

    /**
     * Set to the view's width on every size change.
     */
    @JvmField
    var gradientWidth = 0

    /**
     * The horizontal gradient offset that updateTitleGradients hands to the title line.
     */
    @JvmField
    var titleTranslateX = 0

    /**
     * The horizontal gradient offset that updateMessageAndLoadingGradients hands to the message
     * line.
     */
    @JvmField
    var messageAndLoadingTranslateX = 0

    /**
     * Built on first use, which is the first post or removeCallbacks in this class.
     */
    private val titleGradientAnimateRunnable by lazy(AiNewsGradientLoadingViewTitleGradientAnimateRunnableClosure2(this))
    private val messageGradientAnimateRunnable = MessageGradientRunnable(this)
    private var animationChain: AnimationChain2? = null

    init {
        orientation = VERTICAL
        addView(titleView)
        addView(messageView)
    }

    /**
     * A new config is made on every size change so the gradient spans the full new width w. Before
     * the first layout, neither line has a config.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        gradientWidth = w
        val config = GradientConfig(
            intArrayOf(
                context.getColor(R.color.ai_news_loading_gradient_start),
                context.getColor(R.color.ai_news_loading_gradient_end)
            ),
            w.toFloat()
        )
        titleView.initWithGradientConfig(config)
        messageView.initWithGradientConfig(config)
    }

    fun updateTitleGradients() {
        titleView.updateGradient(titleTranslateX.toFloat())
    }

    fun updateMessageAndLoadingGradients() {
        messageView.updateGradient(messageAndLoadingTranslateX.toFloat())
    }

    /**
     * Runs the entry springs and fades of both lines together, then keeps their gradients moving
     * until [stopAnimation] or the view is detached.
     */
    fun startAnimation() {
        // Cancels any chain and posted runnables left from an earlier call before the new ones are
        // set up.
        stopAnimation()
        titleAnimator.setCallbacks(null) { titleView.updateBlurProgress(it) }
        messageAndLoadingAnimator.setCallbacks(null) { messageView.updateBlurProgress(it) }
        // Both lines start from the same dimension offset and spring back from it.
        val offset = resources.getDimension(R.dimen.ai_news_loading_translate_y)
        titleAnimator.setProgress(offset)
        messageAndLoadingAnimator.setProgress(offset)
        val group = PendingAnimationList()
        AiNewsGradientLoadingViewStartAnimationClosure1x1(this).invoke(group)
        val chain = AnimationChain2()
        chain.animators.add(AnimationStep.Parallel(group.pending, 0))
        animationChain = chain
        chain.launch(block = AnimationChainStartClosure(chain))
        // Both gradient runnables go onto the view's handler, so the removeCallbacks calls in
        // stopAnimation can take them off again.
        post(titleGradientAnimateRunnable)
        post(messageGradientAnimateRunnable)
    }

    override fun onDetachedFromWindow() {
        // Stops the chain and the posted runnables before the view leaves the window.
        stopAnimation()
        super.onDetachedFromWindow()
    }

    fun stopAnimation() {
        animationChain?.cancel()
        animationChain = null
        titleAnimator.stop()
        messageAndLoadingAnimator.stop()
        removeCallbacks(titleGradientAnimateRunnable)
        removeCallbacks(messageGradientAnimateRunnable)
    }
}
