package garsatia.appplugin.groupcard.feedback

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import garsatia.appplugin.groupcard.GroupCardResIdsE
import touchfeedback.PressFeedbackHelper

/**
 * The implementation of [RecyclerView.Adapter] to handle the feedback options of the dialog.
 */
class FeedbackOptionAdapter(private val options: List<ConfirmOptions>) :
    RecyclerView.Adapter<FeedbackOptionAdapter.OptionViewHolder>() {

    /**
     * Current selected elements of options.
     */
    private val selectedCodes = ArrayList<String>()

    override fun getItemCount(): Int = options.size

    /**
     * Returns the current selected elements of options.
     */
    fun getSelectedCodes(): List<String> = selectedCodes

    /**
     * The click callback toggles the option's code in selectedCodes and mirrors the new state onto
     * the view's selected flag, so the list and the visual state stay in step.
     */
    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) = holder.bind(
        data = options[position],
        callback = { view ->
            val code = view.tag?.toString()

            code?.run {
                // Selection flips: a code not yet in the list becomes selected and is added, one
                // already present is removed. A view without a tag is ignored.
                view.isSelected = (!selectedCodes.contains(this)).also { selected ->
                    if (selected) {
                        selectedCodes.add(this)
                    } else {
                        selectedCodes.remove(this)
                    }
                }
            }
        })

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
        // A null parent means the inflated root gets no layout params from the RecyclerView here.
        val view = LayoutInflater.from(parent.context).inflate(
            GroupCardResIdsE.feedbackOptionItemLayout,
            null
        )
        return OptionViewHolder(view)
    }

    /**
     * The implementation of a [RecyclerView.ViewHolder] to hold the instance of the selectable
     * elements in the options.
     *
     * @property view The content part of the view.
     */
    class OptionViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

        companion object {
            /**
             * Handles events when touching an option.
             *
             * @param feedbackUtils The helper that shows the pressed feedback.
             * @param view The view of the touch event.
             * @param event The touch event info.
             * @return Returns whether the event is consumed.
             */
            private fun onTouchEvent(
                feedbackUtils: PressFeedbackHelper,
                view: View,
                event: MotionEvent?
            ): Boolean {
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        feedbackUtils.setPressedFeedback(true)
                    }
                    // CANCEL also clears the pressed state, otherwise a drag out of the view would
                    // leave it looking pressed.
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        feedbackUtils.setPressedFeedback(false)
                    }
                    else -> {}
                }
                // Returning false leaves the event unconsumed, so the click listener set in bind
                // still fires after the pressed feedback is shown.
                return false
            }

            /**
             * Handles the click event of an option.
             *
             * @param callback The callback when an option is clicked.
             * @param holder The holder of the clicked option.
             * @param view The clicked view.
             */
            private fun onItemClick(
                callback: (AppCompatTextView) -> Unit,
                holder: OptionViewHolder,
                view: View
            ) {
                // The holder's own view is passed rather than the clicked view; bind only sets the
                // listener when that view is an AppCompatTextView, so the cast holds.
                callback.invoke(holder.view as AppCompatTextView)
            }
        }

        /**
         * Binds data to this view holder.
         *
         * @param data The data to be bound to this holder.
         * @param callback The callback to proceed when the user clicks this holder view.
         */
        fun bind(data: ConfirmOptions, callback: (AppCompatTextView) -> Unit) {
            with(view) {
                // Views of any other type are left unbound: no text, no tag and no click handling.
                if (this is AppCompatTextView) {
                    bindTouchFeedback()

                    text = data.content
                    tag = data.code
                    // The code must parse as an integer or toInt throws here; for example a code
                    // of "3" gives the view id 3.
                    id = data.code.toInt()
                    setOnClickListener {
                        onItemClick(callback, holder = this@OptionViewHolder, it)
                    }
                    setHorizontallyScrolling(false)
                }
            }
        }

        /**
         * Binds touch feedback effect for the view itself.
         */
        private fun View.bindTouchFeedback() {
            bindTouchFeedbackTo(touchView = this)
        }

        /**
         * Binds touch feedback effect for the receiver view.
         *
         * @param touchView The view which needs to be detected for touch event.
         */
        private fun View.bindTouchFeedbackTo(touchView: View?) {
            // A new feedback helper is created on every bind, replacing the previous touch
            // listener on the same view.
            val feedbackUtils = PressFeedbackHelper(this, 0)

            touchView?.apply {
                setOnTouchListener { view, event ->
                    onTouchEvent(
                        feedbackUtils,
                        view,
                        event
                    )
                }
            }
        }
    }
}
