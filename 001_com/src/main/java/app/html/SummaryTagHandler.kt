/*
 * Handles the custom gradient tag in summary HTML. An opening tag records a zero-length
 * GradientSpan at the current end, using colors from the linear-gradient attribute unless
 * summaryConfig overrides them. The closing tag stretches the most recent still-open span to the
 * end of the output. summaryConfig must be set before parsing for the overrides to apply, and any
 * other tag is only logged.
 */
package app.html

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import app.pageconfig.SummaryConfig
import com.garsatia.teltavel.foundation.model.BriefBizType
import com.garsatia.teltavel.main.summary.GradientSpan
import app.log.AppLogger
import org.xml.sax.Attributes

class SummaryTagHandler : TagHandler {
    public var summaryConfig: SummaryConfig? = null

    override fun handleTag(
        opening: Boolean,
        tag: String?,
        output: SpannableStringBuilder?,
        attributes: Attributes?
    ) {
        when (tag) {
            "gradient" -> if (opening) {
                output?.let {
                    val start = it.length
                    // Each comma-separated entry becomes one color, so "#FF0000,#0000FF" gives two
                    // ints; the config below may replace them.
                    var gradientColor = (attributes?.getValue("linear-gradient") ?: "")
                        .split(",")
                        .map { Color.parseColor(it) }
                        .toIntArray()
                    val briefId = attributes?.getValue("id") ?: ""
                    when (briefId) {
                        BriefBizType.AI_NEWS.value,
                        BriefBizType.AI_TOPIC_TRACKING.value,
                        "31",
                        "32" -> {
                            // These briefs use the focus color, preferring its first gradient layer
                            summaryConfig?.focusSpanColor?.let {
                                val gradient2 = it.gradientColor
                                val gradient2Colors = gradient2?.layers?.firstOrNull()?.colors
                                // If focusSpanColor is absent, or has neither first-layer colors
                                // nor a solid color, the attribute colors stay.
                                if (gradient2 != null && gradient2.layers != null && gradient2.layers.firstOrNull() != null && gradient2Colors != null) {
                                    gradientColor = gradient2Colors.toIntArray()
                                } else if (it.solidColor != null) gradientColor = intArrayOf(it.solidColor.toInt())
                            }
                        }

                        else -> summaryConfig?.spanColor?.let {
                            // Other ids reverse the priority: spanColor's solid color wins over
                            // its first gradient layer, and a missing config keeps the attribute
                            // colors.
                            if (it.solidColor != null) {
                                gradientColor = intArrayOf(it.solidColor.toInt())
                            } else if (it.gradientColor != null && it.gradientColor.layers != null && it.gradientColor.layers.firstOrNull() != null) {
                                gradientColor =
                                    it.gradientColor.layers.firstOrNull()?.colors?.toIntArray() ?: gradientColor
                            }
                        }
                    }
                    AppLogger.d("OplusTagHandler", "startGradient id: $briefId, summaryConfig: $summaryConfig")
                    // Start equals end with inclusive-exclusive flags, so text appended before the
                    // closing tag lands inside the span, and the flag also marks the span as still
                    // open for the closing branch.
                    it.setSpan(GradientSpan(gradientColor, attributes), start, start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
            } else output?.run {
                // Only the last GradientSpan still open is extended, from its start to the current
                // end of the output.
                output.getSpans<GradientSpan>(0).lastOrNull { output.getSpanFlags(it) == Spannable.SPAN_INCLUSIVE_EXCLUSIVE }?.run {
                    // Re-setting with exclusive-exclusive stops further growth and takes the span
                    // out of the open set, so a later closing tag moves on to an earlier open
                    // span.
                    setSpan(this, output.getSpanStart(this), length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }

            else -> AppLogger.d("OplusTagHandler", "not support tag: $tag")
        }
    }
}
