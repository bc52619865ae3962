// Stand-in for the vendor UI library's alert dialog builder, which can't be had: an AppCompat
// alert dialog builder; the vendor's show animation is not available, so its behaviour is only kept,
// and once shown the dialog is placed in the middle of the screen.
package presenter

import android.content.Context
import android.view.Gravity
import androidx.appcompat.app.AlertDialog
import com.garberex.appcompat.uiutil.AnimLevel

class DialogPresenter @JvmOverloads constructor(context: Context, themeResId: Int = 0) :
    AlertDialog.Builder(context, themeResId) {

    /** The show animation's settings. */
    class AnimHelper {
        var blur = false
            private set
        var level: AnimLevel? = null
            private set

        fun setBehaviour(blur: Boolean, level: AnimLevel) {
            this.blur = blur
            this.level = level
        }
    }

    val animHelper = AnimHelper()

    private var dialog: AlertDialog? = null

    override fun create(): AlertDialog = super.create().also { dialog = it }

    fun onDialogShown() {
        dialog?.window?.setGravity(Gravity.CENTER)
    }
}
