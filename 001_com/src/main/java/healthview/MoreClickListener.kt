/*
 * Toggles the health list between collapsed and expanded when the more button is clicked, posting
 * the work to the adapter's RecyclerView.
 */
package healthview

import android.util.Log
import app.log.AppLogger

class MoreClickListener(private val mOwner: HealthViewClient) : android.view.View.OnClickListener {
    override fun onClick(view: android.view.View) {
        if (AppLogger.printer.shouldPrint(Log.DEBUG, "HealthViewClient", "")) {
            AppLogger.debug("HealthViewClient", "health_more Click, current state: ${mOwner.expanded}", false, "", false, 1, false, null)
        }
        val adapter = mOwner.adapter
        // The new state is taken from the adapter's own flag. mOwner.expanded is only logged.
        val expand = !adapter.expanded
        // Offset of one position when the adapter has a header
        val headerOffset = if (adapter.headerItem == null) 0 else 1
        val action = MoreToggleCallback(adapter, expand, headerOffset)
        // If recyclerView is null the post is skipped and the click has no effect.
        adapter.recyclerView?.post(MoreToggleRunnable(adapter, expand, action))
    }
}
