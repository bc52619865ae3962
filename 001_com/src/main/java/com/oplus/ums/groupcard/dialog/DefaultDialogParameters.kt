/*
 * DialogParameters backed by constructor values: cancelable decides receiver registration,
 * dismissOnTouch decides isDismissable, and the resource ids are exposed through open getters.
 */
package com.oplus.ums.groupcard.dialog

import android.content.Context
import com.oplus.ums.groupcard.feedback.FeedbackCallback

open class DefaultDialogParameters<T>(
    private val context: Context,
    private val themeResId: Int = 0,
    private val messageResId: Int = 0,
    private val positiveResId: Int = 0,
    private val negativeResId: Int = 0,
    private val neutralResId: Int = 0,
    private val cancelable: Boolean = true,
    private val dismissOnTouch: Boolean = true,
    callback: FeedbackCallback? = null,
) : DialogParameters<T>(
    context,
    null,
    cancelable,
    dismissOnTouch,
    callback as DialogDismissCallback<T>?,
) {

    /**
     * Never assigned, so getThemeResId always returns null and the presenter falls back to its
     * default style; the themeResId argument is reachable only through getThemeResIdValue.
     */
    private val customId: Int? = null

    /**
     * The FeedbackCallback is cast to DialogDismissCallback, here and again for the superclass
     * call.
     */
    private val callback: DialogDismissCallback<T>? = callback as DialogDismissCallback<T>?

    override fun getCallback(): DialogDismissCallback<T>?{
        return callback
    }

    override fun getContext(): Context {
        return context
    }

    final override fun getThemeResId(): Int? {
        return customId
    }

    final override fun shouldRegisterReceiver(): Boolean {
        // Cancelable dialogs register the screen-off and home-key receiver and are closed by it.
        return cancelable
    }

    final override fun isDismissable(): Boolean {
        return dismissOnTouch
    }

    open fun getMessageResId(): Int {
        return messageResId
    }

    open fun getNegativeResId(): Int {
        return negativeResId
    }

    open fun getNeutralResId(): Int {
        return neutralResId
    }

    open fun getPositiveResId(): Int {
        return positiveResId
    }

    open fun getThemeResIdValue(): Int {
        return themeResId
    }
}
