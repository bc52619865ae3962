/*
 * Inflates the removal feedback content: a two-column grid of feedback options, an image, a
 * message that can hold links, and a title. The dialog wrapper fills the grid through
 * setFeedbackData and reads the chosen items back through getFeedbackResult. lastClickTime is read
 * and written by DebouncedLinkSpan to debounce link clicks. Whenever the layout bounds change, all
 * TextView children of the grid are given one shared text size.
 */
package com.oplus.ums.groupcard.feedback

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.GridLayoutManager
import com.garberex.appcompat.dialog.widget.COUIAlertDialogMessageView
import com.oplus.pantanal.ums.R

class FeedbackDialogContentView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, def: Int = 0) :
    ConstraintLayout(context, attributeSet, def), FeedbackContentView {

    val feedbackList: COUIRecyclerView?
    val customImage: ImageView?
    val customMessage: COUIAlertDialogMessageView?
    val feedbackTitle: COUIAlertDialogMessageView?
    var lastClickTime: Long = 0

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.layout_remove_uninstall, this)
        feedbackList = contentView.findViewById<COUIRecyclerView>(R.id.content_feedback_list)
        customImage = contentView.findViewById<ImageView>(R.id.content_custom_image)
        customMessage = contentView.findViewById<COUIAlertDialogMessageView>(R.id.content_custom_message)
        // A ClickableSpan in this text only responds to taps when LinkMovementMethod is set.
        customMessage?.movementMethod = LinkMovementMethod.getInstance()
        feedbackTitle = contentView.findViewById<COUIAlertDialogMessageView>(R.id.content_feedback_title)
        feedbackList?.setOverScrollEnable(false)
        // The two columns match the spanCount of 2 that GridSpacingDecoration assumes.
        feedbackList?.layoutManager = GridLayoutManager(context, 2)
        feedbackList?.addItemDecoration(GridSpacingDecoration(context))
    }


    override fun getView(): View = this

    override fun setFeedbackData(data: List<BriefResult>) {
        feedbackList?.adapter = FeedbackListAdapter(data)
    }

    /**
     * Returns an empty list when no adapter has been set yet or the adapter is of another type.
     */
    override fun getFeedbackResult(): List<String> = (feedbackList?.adapter as? FeedbackListAdapter)?.getSelectedItems() ?: emptyList()

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Runs only when the bounds changed, so children are not resized on every layout pass.
        if (changed) {
            val targetSize = context.resources.getDimension(R.dimen.feedback_list_item_content_text_size)
            adhereTextSizeToItemByWidth(feedbackList, targetSize)
        }
    }

    /**
     * Finds the smallest text size among the children and applies it to every TextView child. A
     * child that is not a TextView counts as targetSize. For example, children at 40 px and 36 px
     * both end up at 36 px. Auto-sizing is turned off first so the fixed size is not overridden.
     * With no children the result is targetSize, and with a null group nothing is changed. Only
     * children currently attached to the grid are visited.
     */
    private fun adhereTextSizeToItemByWidth(group: ViewGroup?, targetSize: Float): Float {
        return group?.let {
            var size: Float
            if (it.childCount > 0) {
                val firstChild = it.getChildAt(0) ?: throw IndexOutOfBoundsException()
                size = firstChild.getAsTextview()?.textSize ?: targetSize
                for (i in 1 until it.childCount) {
                    val child = it.getChildAt(i) ?: throw IndexOutOfBoundsException()
                    size = minOf(size, child.getAsTextview()?.textSize ?: targetSize)
                }
            } else {
                size = targetSize
            }
            for (i in 0 until it.childCount) {
                val child = it.getChildAt(i) ?: throw IndexOutOfBoundsException()
                if (child is TextView) {
                    with(child) {
                        setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE)
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
                    }
                }
            }
            return size
        } ?: targetSize
    }

    private fun View.getAsTextview(): TextView? {
        if (this is TextView) {
            return this
        }
        return null
    }

    fun setContentFeedbackListTitle(text: CharSequence?) {
        // A null or empty text keeps whatever title the layout already shows.
        if (text != null && text.isNotEmpty()) {
            feedbackTitle?.text = text
        }
    }

    fun setCustomDrawable(resId: Int) {
        customImage?.setImageResource(resId)
    }
}
