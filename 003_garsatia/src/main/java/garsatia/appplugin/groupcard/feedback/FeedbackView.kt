package garsatia.appplugin.groupcard.feedback

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.GridLayoutManager
import garsatia.appplugin.groupcard.GroupCardResIdsB
import garsatia.appplugin.groupcard.GroupCardResIdsD
import garsatia.appplugin.groupcard.GroupCardResIdsE

/**
 * Custom view of the feedback functions drawn in a pop-up.
 *
 * @param context The Context the view is running in, through which it can
 * access the current theme, resources, etc.
 * @param attrs The attributes of the XML tag that is inflating the view.
 * @param defStyleAttr An attribute in the current theme that contains a
 * reference to a style resource that supplies default values for
 * the view. Can be 0 to not look for defaults.
 */
class FeedbackView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object

    /**
     * Feedback options.
     */
    private val recyclerView: COUIRecyclerView?

    init {
        LayoutInflater.from(context).inflate(
            GroupCardResIdsE.feedbackViewLayout,
            this
        )
        // The list may be absent from the layout, so every later use goes through a null check.
        recyclerView = findViewById(GroupCardResIdsD.feedbackList)

        recyclerView?.apply {
            setOverScrollEnable(false)
            // Two columns; the decoration is given the same span count so its first and last
            // column edges line up with the grid.
            layoutManager = GridLayoutManager(context, 2)
            addItemDecoration(SpacingItemDecoration(context, spanCount = 2))
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // Text sizes are unified only when the bounds change, not on every layout pass.
        if (changed) {
            adjustTextSize()
        }
    }

    /**
     * Adjusts the text size of the [FeedbackView].
     */
    private fun adjustTextSize() {
        val defaultTextSize = context.resources.getDimension(GroupCardResIdsB.feedbackOptionTextSize)
        var textSize: Float? = null

        recyclerView?.children?.forEach { view ->
            val size = if (view is TextView) {
                view.textSize
            } else {
                defaultTextSize
            }

            // Keeps the smallest size seen, so all options end up at the size of the most shrunk
            // one; non-text children count as the default size.
            textSize = minOf(textSize ?: size, size)
        }

        val calculatedSize = textSize ?: defaultTextSize

        recyclerView?.children?.forEach { view ->
            if (view is TextView) {
                // Auto-sizing is turned off first, otherwise it would override the fixed size set
                // next.
                view.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE)
                // The size is in pixels because TextView.textSize and getDimension both return
                // pixels.
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, calculatedSize)
            }
        }
    }

    /**
     * Returns the feedback data of the [FeedbackView].
     */
    fun getFeedbackResult(): List<String> {
        // Empty when options were never set or the list is absent.
        return (recyclerView?.adapter as? FeedbackOptionAdapter)?.getSelectedCodes()
            ?: emptyList()
    }

    /**
     * Sets options to be displayed on the [FeedbackView].
     *
     * @param options The options to be displayed on the [FeedbackView].
     */
    fun setOptions(options: List<ConfirmOptions>) {
        recyclerView?.adapter = FeedbackOptionAdapter(options)
    }
}
