package garsatia.app

import android.view.View

/** Told how the loading of a card ends. */
interface OnLoadCallback {
    fun onSuccess(view: View?)

    fun onError(code: Int, message: String?)

    fun onFirstFrame(view: View?) {}
}
