package garsatia.app.seedling

import android.view.View

/** What a seedling card's engine tells its card of the load: the view once loaded, partly or fully, or the error. */
interface EngineCardLoadCallback {
    fun onSuccess(view: View)

    fun onError(i: Int, message: String)

    fun onPreview(view: View)

    fun onFirstFrame(view: View?)

    fun onPartSuccess(view: View)
}
