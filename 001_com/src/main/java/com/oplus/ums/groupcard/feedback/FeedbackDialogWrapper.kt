/*
 * Builds the feedback AlertDialog. It picks either the grid content view or the plain message
 * view, fills it with the feedback data, and sets its padding, title and message. When the grid
 * view is used, it also adds a debounced "learn more" link to the message. Buttons are added only
 * for nonzero ids. The created dialog is kept in a field so that the button and link listeners can
 * close it later. Once the dialog is created, onDialogCreated recolors the standard message text.
 * SpanClickListener starts the guide and uploads a tracking event.
 */
package com.oplus.ums.groupcard.feedback

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.garberex.appcompat.uiutil.AnimLevel
import com.oplus.pantanal.ums.R
import com.oplus.ums.common.encrypt.Base64Encryptor
import com.oplus.ums.common.encrypt.EncryptConfig
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.oplus.ums.common.track.TrackUtil
import com.oplus.ums.card.common.RegionUtils
import com.oplus.ums.groupcard.defaultservice.utils.LinkColorSpan
import com.oplus.ums.groupcard.dialog.BaseDialogWrapper
import com.oplus.ums.groupcard.uninstall.GroupCardUninstallUtils
import themeutil.ThemeColorUtil

class FeedbackDialogWrapper(
    override val parameters: FeedbackDialogParameters
) : BaseDialogWrapper<FeedbackResult<*>>(parameters) {

    /**
     * Null until createDialog runs; DismissClickListener and SpanClickListener use it to close the
     * dialog.
     */
    var dialog: AlertDialog? = null

    override fun createDialog(): AlertDialog {
        val context = parameters.getContext()

        // The same condition is checked again further down, and the two checks must agree for the
        // cast to FeedbackDialogContentView to succeed.
        val content: FeedbackContentView = if (
            GroupCardFeedbackUtils.isRemoveDialogSupported(context) &&
            !RegionUtils.isOverseas()
        ) {
            FeedbackDialogContentView(context).apply {
                setCustomDrawable(R.drawable.remove_dialog_img)
            }
        } else {
            FeedbackMessageContentView(context)
        }

        val contentView = content.getView()
        content.setFeedbackData(parameters.feedbackData)

        val padHorizontal = context.resources.getDimensionPixelSize(R.dimen.feedback_content_padding_horizontal)
        val padTop = context.resources.getDimensionPixelSize(R.dimen.feedback_content_padding_top)
        val padBottom = context.resources.getDimensionPixelSize(R.dimen.feedback_content_padding_bottom)
        contentView.setPaddingRelative(
            padHorizontal,
            padTop,
            padHorizontal,
            padBottom
        )

        presenter.animHelper.setBehaviour(true, AnimLevel.MID_END)
        presenter.setTitle(parameters.fromPage)

        val messageId = parameters.messageId
        // In this branch the message goes into the custom view's customMessage, so the presenter's
        // own message is never set.
        if (GroupCardFeedbackUtils.isRemoveDialogSupported(context) && !RegionUtils.isOverseas()) {
            (contentView as? FeedbackDialogContentView)?.apply {
                setContentFeedbackListTitle(context.getString(parameters.titleId))
                val text = context.getString(messageId)
                val linkText = context.getString(R.string.domestic_group_card_remove_dialog_learn_more)

                // The wrapper is passed in so the listener can dismiss the dialog once the guide
                // has started.
                val clickListener = SpanClickListener(context, this@FeedbackDialogWrapper)
                val spannable = SpannableStringBuilder(text)
                // indexOf returns -1 when the message lacks the link text; then no span is added.
                // For "Remove card. Learn more" with link "Learn more", start is 13 and end is 23.
                val start = text.indexOf(linkText)
                val end = start + linkText.length

                if (start >= 0) {
                    spannable.setSpan(
                        DebouncedLinkSpan(
                            this,
                            clickListener,
                            this.context
                        ),
                        start,
                        end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }

                customMessage?.apply {
                    setText(spannable)
                    movementMethod = LinkMovementMethod.getInstance()
                }
            }
        } else {
            presenter.setMessage(messageId)
        }

        // An id of 0 means that button is left out.
        if (parameters.positiveId != 0) {
            presenter.setPositiveButton(parameters.positiveId, FeedbackConfirmListener(this, content))
        }

        if (parameters.negativeId != 0) {
            presenter.setNegativeButton(parameters.negativeId, AnimKeyFrame(this, content))
        }

        if (parameters.neutralId != 0) {
            presenter.setNeutralButton(parameters.neutralId, DismissClickListener(this))
        }

        presenter.setView(contentView)
        dialog = presenter.create()
        // Returns the instance just stored in dialog.
        return dialog!!
    }


    override fun onDialogCreated(dialog: AlertDialog) {
        // When the custom content was used, setMessage was never called, so this view may be
        // absent and no color is applied.
        val textView = dialog.window?.findViewById<TextView>(android.R.id.message)
        textView?.setTextColor(
            ThemeColorUtil.getAttrColor(
                parameters.getContext(), R.attr.couiColorLabelSecondary,
                parameters.getContext().getColor(R.color.coui_color_label_secondary)
            )
        )
    }

    /**
     * Runs when the "learn more" link is clicked. It starts the guide, closes the dialog only if
     * the guide started, and always records a business event with the outcome.
     */
    class SpanClickListener(private val context: Context, private val wrapper: FeedbackDialogWrapper) : LinkColorSpan.LinkClickListener {
        override fun onClick() {
            val linkUrl = "https://pages.example/download/H5/tips_11_34_1490/dist/index.html"
            val result = GroupCardUninstallUtils.startGuide(context)
            LogUtils.i("FeedbackDialogWrapper", "onSpanClick:$result")
            if (result) {
                wrapper.dialog?.dismiss()
            }
            val fromPage = context.getString(wrapper.parameters.fromPage)
            LogUtils.d(
                "FeedbackDialogWrapper",
                "onSpanClickForUsageTips, fromPage:$fromPage, result:$result"
            )
            // Fixed salt, key and "#" delimiter form the EncryptConfig used to encode the URL
            // before upload.
            val key = "yyy"
            val salt = "xxx"
            val delimiter = "#"
            val config = EncryptConfig(salt, key, delimiter, true)
            // A blank URL is sent as an empty string instead of being encrypted.
            val urlEncrypted = if (linkUrl.isNotBlank()) {
                Base64Encryptor.encrypt(linkUrl, config)
            }else{
                ""
            }
            // The event records the encrypted target, the source page name, success or failure,
            // and the click time in milliseconds.
            val dataMap = mapOf(
                "span_type" to "jump_to_browser",
                "target_url" to urlEncrypted,
                "from_page" to fromPage,
                "result" to if (result) "success" else "failed",
                "timestamp" to System.currentTimeMillis().toString()
            )
            TrackUtil.uploadBusinessEvent(
                context,
                "group_card_span_click",
                dataMap
            )
        }

    }

}
