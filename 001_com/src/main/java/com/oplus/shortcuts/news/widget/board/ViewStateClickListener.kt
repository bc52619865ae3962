package com.oplus.shortcuts.news.widget.board

import android.view.View
import com.garsatia.teltavel.main.TeltaVelAction
import com.garsatia.teltavel.main.TeltaVelViewModel

/**
 * The action decides how target is cast: 0 expects NewsWidgetContentView, and any other value
 * expects TeltaVelViewModel. A mismatch throws ClassCastException.
 */
class ViewStateClickListener(view: Any, action: Int) : View.OnClickListener {
    val action = action
    val target = view
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                with(target as NewsWidgetContentView) {
                    // Clears items and sets state 20 before the reload callback runs.
                    items = null
                    setViewState(20)
                    reloadClickListener?.invoke()
                }
            }

            else -> {
                with(target as TeltaVelViewModel) {
                    submitIntent(TeltaVelAction.TitleClickAction)
                }
            }
        }
    }
}
