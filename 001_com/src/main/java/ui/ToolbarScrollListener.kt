package ui

import android.view.View
import com.garsatia.teltavel.main.view.ToolbarBehavior

/** The brief list's scroll: the toolbar follows it. */
class ToolbarScrollListener(private val behavior: ToolbarBehavior) : View.OnScrollChangeListener {
    override fun onScrollChange(v: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        behavior.onListScroll()
    }
}
