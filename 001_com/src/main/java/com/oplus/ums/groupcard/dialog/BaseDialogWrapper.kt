/*
 * Base for dialogs shown through show(), which builds the AlertDialog lazily, shows it, notifies
 * the presenter, optionally listens for screen-off and close-system-dialogs broadcasts, runs the
 * subclass hook and adds the dialog to DialogRegistry. Removal and unregistering happen in the
 * dismiss listeners, which reach the same receiver through this class.
 */
package com.oplus.ums.groupcard.dialog

import com.oplus.ums.card.configuration.data.DialogAndLogSupplier
import android.content.Intent
import android.content.IntentFilter
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.oplus.pantanal.ums.R
import presenter.DialogPresenter

abstract class BaseDialogWrapper<T>(
    open val parameters: DialogParameters<T>,
) : DialogShowable {

    /**
     * One receiver per wrapper, so the dismiss listener unregisters the same instance that show
     * registered.
     */
    val receiver = lazy {
        DialogDismissReceiver()
    }

    internal val presenter: DialogPresenter by lazy {
        // Uses R.style.FeedbackDialog when the parameters give no theme.
        DialogPresenter(parameters.getContext(), parameters.getThemeResId() ?: R.style.FeedbackDialog)
    }

    private val dialog by lazy {
        // Shown from the provider, over the launcher, with no activity of its own.
        DialogAndLogSupplier(this, 1)() as AlertDialog
    }

    final override fun show() {
        dialog.show()
        presenter.onDialogShown()
        if (parameters.shouldRegisterReceiver()) {
            val filter = IntentFilter()
            filter.addAction(Intent.ACTION_SCREEN_OFF)
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
            ContextCompat.registerReceiver(
                parameters.getContext(),
                receiver.value,
                filter,
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }
        onDialogCreated(dialog)
        DialogRegistry.addDialog(dialog)
    }

    open fun onDialogCreated(dialog: AlertDialog) {
    }

    fun getPresenter(): DialogPresenter {
        return presenter
    }

    abstract fun createDialog(): AlertDialog
}
