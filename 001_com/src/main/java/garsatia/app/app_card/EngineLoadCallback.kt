package garsatia.app.app_card

import android.view.View

/** What the smart engine reports of an app card's load: its view, a preview of it, or why it failed. */
interface EngineLoadCallback {
    fun onError(code: Int, message: String)

    fun onPreview(view: View)

    fun onSuccess(view: View)
}
