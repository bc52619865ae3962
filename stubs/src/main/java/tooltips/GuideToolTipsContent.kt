/*
 * Stand-in for the vendor UI library's guide tool tip content, which can't be had: the tip's text.
 */
package tooltips

import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView

class GuideToolTipsContent(context: Context) : FrameLayout(context) {

    val summaryView = TextView(context).also { addView(it) }

    fun setSummary(summary: CharSequence) {
        summaryView.text = summary
    }
}
