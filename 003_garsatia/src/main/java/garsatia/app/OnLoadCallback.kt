package garsatia.app

import android.view.View

/** Told how the loading of a card ends. */
interface OnLoadCallback {
    fun onSuccess(view: View?)

    fun onError(code: Int, message: String?)

    fun onFirstFrame(view: View?) {}

    /** The card's engine made the card's view, before it is rendered. */
    fun onCardViewCreated(card: Any?, view: View?, extras: Map<String, Any>?) {}
}
