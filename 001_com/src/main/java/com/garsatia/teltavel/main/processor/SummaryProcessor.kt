/*
 * Connects an AnimatorSummaryView to the view model. attach installs the span-click and
 * end-of-animation callbacks, and detach removes them and cancels the view's property animation.
 * setContent skips a list equal to the previous one. A first set applies the text at once and
 * defers the entry animation to attach through animatePending. An update runs a 150 ms view
 * animation first and passes the new list to SetContentEndAction. Each accepted call also loads
 * the summary config on a background dispatcher and applies it on the main thread.
 */
package com.garsatia.teltavel.main.processor

import android.transition.ChangeBounds
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.viewModelScope
import com.garsatia.teltavel.main.TeltaVelAction
import com.garsatia.teltavel.main.TeltaVelEvent
import com.garsatia.teltavel.main.TeltaVelViewModel
import com.garsatia.teltavel.main.summary.AnimatedTextSpan
import com.garsatia.teltavel.main.summary.AnimatorSummaryView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.log.AppLogger
import app.layout.AnimInterpolator
import org.xml.sax.Attributes

/**
 * AnimatorSummaryView 生命周期处理器
 * 负责绑定/解绑回调、设置摘要内容以及摘要配置。
 */
class SummaryProcessor(
    val viewModel: TeltaVelViewModel,
    val animatorSummaryView: AnimatorSummaryView,
) {

    private val spanClickListener by lazy {
        SpanClickListener(this)
    }

    private val endCallback by lazy {
        EndCallback(this)
    }

    /**
     * Compared with ==, so a new list with equal elements is ignored, not only the same instance.
     */
    private var lastSummaries: List<CharSequence>? = null
    /**
     * Set by a non-update setContent so that the entry animation starts only after attach has
     * installed the callbacks. startAnimation clears it.
     */
    private var animatePending = false

    fun attach() {
        AppLogger.d(TAG, "attach host: $animatorSummaryView")
        animatorSummaryView.setSpanClickCallback(spanClickListener)
        animatorSummaryView.endCallback = endCallback
        if (animatePending) {
            startAnimation()
        }
    }

    fun detach() {
        AppLogger.d(TAG, "detach host: $animatorSummaryView")
        animatorSummaryView.setSpanClickCallback(null)
        animatorSummaryView.endCallback = null
        // withEndAction does not run on cancel, so an update still in its 150 ms step at detach
        // never applies its summaries.
        animatorSummaryView.animate().cancel()
    }

    fun setContent(summaries: List<CharSequence>, isUpdate: Boolean) {
        AppLogger.d(TAG, "setContent summaries: ${summaries.size}, isUpdate: $isUpdate")
        if (lastSummaries == summaries) {
            AppLogger.d(TAG, "same summaries, return")
            return
        }
        lastSummaries = summaries
        if (isUpdate) {
            // alphaBy(0f) adds nothing to the current alpha, so this acts as a 150 ms timed step
            // whose end action swaps in the content.
            animatorSummaryView.animate()
                .alphaBy(0f)
                .setDuration(150)
                .setInterpolator(AnimInterpolator())
                .withEndAction(SetContentEndAction(this, summaries))
                .start()
        } else {
            animatorSummaryView.setSummaries(summaries)
            // 动效在 attach 时执行
            animatePending = true
        }
        // This runs for both first sets and updates. summaryConfigLazy.value is read off the main
        // thread, and only the view call switches back to Main.
        viewModel.viewModelScope.launch(Dispatchers.Default) {
            val config = viewModel.summaryConfigLazy.value.getSummaryConfig()
            AppLogger.d(TAG, "setContent, summaryConfig: $config")
            withContext(Dispatchers.Main) {
                animatorSummaryView.setSummaryConfig(config)
            }
        }
    }

    private fun startAnimation() {
        // The entry animation plays only until EndCallback has marked the top summaries complete
        // in the view model; while it types them the list is locked (TypeWriterStartedEvent).
        if (!viewModel.topSummariesAnimationCompleted) {
            viewModel.viewModelScope.launch { viewModel.sendEvent(TeltaVelEvent.TypeWriterStartedEvent) }
        }
        // Passes true only until EndCallback sets the flag. After that, an attach-triggered
        // animation passes false and sends no TypeWriterStartedEvent.
        animatorSummaryView.startAnimation(!viewModel.topSummariesAnimationCompleted)
        // Cleared so that a later attach does not replay the animation unless setContent requests
        // it again.
        animatePending = false
    }


    class SpanClickListener(private val processor: SummaryProcessor): AnimatedTextSpan.AttributeCallback {
        override fun onViewAttributes(v: View, attributes: Attributes?) {
            // Span clicks are dropped while any summary view is still running.
            if (processor.animatorSummaryView.summaryViews.any { it.isRunning }) {
                return
            }
            processor.viewModel.submitIntent(TeltaVelAction.SpanClickAction(attributes))
        }
    }

    companion object {
        private const val TAG = "SummaryProcessor"
    }

}

/**
 * AnimatorSummaryView 进入动效完成回调: the summaries are typed, so the list is unlocked and the cards load
 */
class EndCallback(private val processor: SummaryProcessor) : () -> Unit {
    override fun invoke() {
        // Set before the intent, so that any startAnimation after this point treats the summaries
        // as already typed.
        processor.viewModel.topSummariesAnimationCompleted = true
        processor.viewModel.submitIntent(TeltaVelAction.TypeWriterFinishedAction)
    }
}

/**
 * 更新摘要的淡出动画结束后设置新内容
 */
class SetContentEndAction(
    private val processor: SummaryProcessor,
    private val summaries: List<CharSequence>,
) : Runnable {
    override fun run() {
        val view = processor.animatorSummaryView
        // A parent is needed to scope the bounds transition.
        val parent = view.parent as? ViewGroup
        if (parent != null) {
            val bounds = ChangeBounds()
            bounds.addListener(BoundsTransitionListener(bounds, processor))
            // beginDelayedTransition must come before setSummaries so that the bounds change
            // caused by the new content is captured and animated. BoundsTransitionListener then
            // starts the entry animation.
            TransitionManager.beginDelayedTransition(parent, bounds)
            view.setSummaries(summaries)
        } else {
            // Without a parent there is no transition to wait for, so the entry animation starts
            // directly.
            view.setSummaries(summaries)
            view.startAnimation(true)
        }
    }
}
