/*
 * Shows a vertical list of summary texts separated by thin dividers and drives their animations.
 * setSummaries must run first, because it builds the views and fills summaryViews. startAnimation
 * then moves every item, and once all have finished it sizes the dividers from the narrowest text
 * and can play the items one after another. The narrowest text view reports background changes
 * through onBackgroundChanged, which passes the x value on to each divider. setSummaryConfig and
 * setSpanClickCallback pass settings on to the items, and detaching cancels and stops everything.
 */
package com.garsatia.teltavel.main.summary

import android.annotation.SuppressLint
import android.content.Context
import android.text.Spanned
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.oplus.pantanal.ums.R
import com.garsatia.teltavel.main.anim.AnimationChain
import com.garsatia.teltavel.main.anim.buildChain
import app.log.AppLogger
import app.pageconfig.SummaryConfig

class AnimatorSummaryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) :
    LinearLayout(context, attrs, 0),
    BackgroundListener {

    private var animationChain: AnimationChain? = null

    private var minWidthTextView: AnimatorTextView? = null

    /**
     * Holds text views and dividers in display order, alternating, and both startAnimation and the
     * animation chain walk it in this order.
     */
    internal val summaryViews = ArrayList<SummaryAnimatable>()
    private val minMargin by lazy {
        AnimConfig.getInt("height_margin_half", 8)
    }
    /**
     * Counts text views whose show callback is still pending: setSummaries raises it once per text
     * and innerEndCallback lowers it.
     */
    var addedCount = 0
    private val animatorDividerWidth by lazy {
        AnimConfig.getInt("animator_divider_width", 6)
    }
    private val animatorDividerHeight by lazy {
        AnimConfig.getInt("animator_divider_height", 32)
    }
    /**
     * All text views share this one lambda, so endCallback fires only when the count falls back to
     * exactly zero, after the last pending show ends.
     */
    private val innerEndCallback by lazy {
        {
            addedCount--
            if (addedCount == 0) {
                endCallback?.invoke()
            }
        }
    }

    var endCallback: (() -> Unit)? = null
    override fun onBackgroundChanged(x: Float) {
        summaryViews.filterIsInstance<DividerView>().forEach {
            it.setBackgroundChangeX(x)
        }
    }

    init {
        orientation = VERTICAL
    }

    fun startAnimation(withAnim: Boolean) {
        // Counts down item callbacks so the setup below runs only after the last item finishes;
        // with an empty list no callback comes and none of it runs.
        var leftCount = summaryViews.size
        for (summaryView in summaryViews) {
            summaryView.animateTo(withAnim) {
                if (--leftCount == 0) {
                    // Detaches the previous listener first, so only the current narrowest text
                    // view reports background changes.
                    minWidthTextView?.setBackgroundListener(null)
                    minWidthTextView =
                        summaryViews.filterIsInstance<AnimatorTextView>().minByOrNull {
                                view ->
                            view.getMaxLineWidth()
                        }
                    AppLogger.log("AnimatorSummaryView", "findMinTextWidth: $minWidthTextView")
                    // Dividers may be no wider than the narrowest text less a margin on each side,
                    // e.g. 200 px with margin 8 gives 184; with no text view the base is 0.
                    val limitWidth = (minWidthTextView?.getMaxLineWidth()?.toInt() ?: 0) - minMargin * 2
                    AppLogger.log(
                        "AnimatorSummaryView",
                        "limit width: $limitWidth, minMargin: $minMargin"
                    )
                    summaryViews.filterIsInstance<DividerView>().forEach { view ->
                        view.setLimitWidth(limitWidth)
                    }
                    minWidthTextView?.setBackgroundListener(this@AnimatorSummaryView)
                    if (withAnim) {
                        // Each item becomes one step of the chain, so the items play in list
                        // order, one after another.
                        animationChain = buildChain {
                            summaryViews.forEach { then(ToAnimActionAnimation(it)) }
                        }
                        animationChain?.start()
                    }
                }
            }
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        AppLogger.log("AnimatorSummaryView", "onDetachedFromWindow")
        // Undoes what startAnimation set up: the chain, the listener link and each item's own
        // animation.
        animationChain?.cancel()

        minWidthTextView?.setBackgroundListener(null)
        for (summaryView in summaryViews) {
            summaryView.stop()
        }
    }

    fun setSpanClickCallback(callback: AnimatedTextSpan.AttributeCallback?) {
        for (summaryView in summaryViews.filterIsInstance<SummaryView>()) {
            summaryView.setSpanClickCallback(callback)
        }
    }

    @SuppressLint("InflateParams")
    fun setSummaries(list: List<CharSequence>) {
        // Rebuilds from scratch: three entries give text, divider, text, divider, text, and no
        // divider follows the last entry.
        removeAllViewsInLayout()
        summaryViews.clear()
        for ((index, charSequence) in list.withIndex()) {
            val animatorTextView = LayoutInflater.from(context).inflate(R.layout.animator_text, null) as AnimatorTextView
            if (charSequence is Spanned) {
                // Spanned input keeps its spans in a spannable buffer.
                animatorTextView.setText(charSequence, TextView.BufferType.SPANNABLE)
            } else {
                animatorTextView.text = charSequence
            }
            addView(animatorTextView)
            (animatorTextView.layoutParams as LayoutParams).width = LayoutParams.WRAP_CONTENT
            // Each text starts showing with the shared countdown callback.
            animatorTextView.show(innerEndCallback)
            addedCount++
            summaryViews.add(animatorTextView)
            if (index != list.size - 1) {
                val dividerView = DividerView(context)
                // Dividers start invisible; startAnimation sets their width limit and
                // setSummaryConfig sets their colour.
                dividerView.alpha = 0f
                addView(dividerView)
                val layoutParams = dividerView.layoutParams as LayoutParams
                layoutParams.width = animatorDividerWidth
                layoutParams.height = animatorDividerHeight
                layoutParams.marginStart = minMargin
                layoutParams.marginEnd = minMargin
                summaryViews.add(dividerView)
            }
        }
    }

    fun setSummaryConfig(summaryConfig: SummaryConfig?) {
        for (summaryView in summaryViews.filterIsInstance<SummaryView>()) {
            summaryView.setSummaryConfig(summaryConfig)
        }
        // Uses the solid colour, else the first colour of the first gradient layer; with neither,
        // the dividers keep their current colour.
        val dividerColor: Int? = (
                summaryConfig?.bgColor?.solidColor
                    ?: summaryConfig
                        ?.bgColor
                        ?.gradientColor
                        ?.layers
                        ?.firstOrNull()
                        ?.colors
                        ?.firstOrNull()
                )
            ?.toInt()
        if (dividerColor != null) {
            summaryViews.filterIsInstance<DividerView>().forEach {
                it.setBackgroundColor(dividerColor)
            }
        }
    }
}
