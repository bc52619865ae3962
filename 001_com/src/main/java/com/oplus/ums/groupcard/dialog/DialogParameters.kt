/*
 * Abstract source of a dialog's context, theme, receiver and dismiss settings and callback; the
 * constructor arguments are not stored, so subclasses supply every value through the overrides.
 */
package com.oplus.ums.groupcard.dialog

import android.content.Context

abstract class DialogParameters<T> @JvmOverloads constructor(
    context: Context,
    themeResId: Int? = null,
    shouldRegisterReceiver: Boolean = true,
    isDismissable: Boolean = true,
    callback: DialogDismissCallback<T>? = null,
) {
    abstract fun getContext(): Context
    abstract fun getThemeResId(): Int?
    abstract fun shouldRegisterReceiver(): Boolean
    abstract fun isDismissable(): Boolean
    abstract fun getCallback(): DialogDismissCallback<T>?
}
