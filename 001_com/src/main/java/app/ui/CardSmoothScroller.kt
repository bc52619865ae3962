package app.ui

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * The brief list's smooth scroller: brings the target card to the top of its list. [offset] is how
 * far the list has scrolled since this scroll began (the layout manager keeps it up to date).
 */
class CardSmoothScroller(context: Context) : LinearSmoothScroller(context) {

    var recyclerView: RecyclerView? = null

    var offset = 0

    override fun getVerticalSnapPreference(): Int = SNAP_TO_START
}
