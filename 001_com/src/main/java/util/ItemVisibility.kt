package util

import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView

/** Whether the list's item at the position is laid out and at least partly on screen. */
fun isItemVisible(recyclerView: RecyclerView, position: Int): Boolean {
    val view = recyclerView.layoutManager?.findViewByPosition(position) ?: return false
    return view.getLocalVisibleRect(Rect())
}
