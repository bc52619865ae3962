package app.searchbar

import android.content.Context
import android.view.View
import app.groupcard.layout.LayoutHelper
import com.oplus.groupcard.plugin.utils.GCPLog
import garsatia.app.groupcard.stack.CardStackItem
import garsatia.appplugin.groupcard.childcard.CardRadiusListener

/**
 * Opens the pocket (the stack of pages) that an empty card of the group card stands for: a click on
 * the card lists the pocket's page, and the pocket view callback hands it on with the clicked
 * view and its corner radii, so the pocket opens from that card.
 */
class PocketCardIntentManager {

    /** Lists the pages of the pocket of [contentId] and hands them to [callback]. */
    fun handleClick(context: Context, contentId: Long, callback: (List<CardStackItem>) -> Unit) {
        GCPLog.info(TAG, "handleClick contentId=$contentId")
        callback(listOf(CardStackItem(contentId.toString(), STATE_SCENE_PAGE)))
    }

    /** The corner radii (x and y of each corner, clockwise from top left) of a card. */
    fun createCornerRadii(): FloatArray = FloatArray(8) { LayoutHelper.cardRadius }

    fun showPocketCard(context: Context, view: View, radii: FloatArray, items: List<CardStackItem>, callback: CardRadiusListener) {
        GCPLog.info(TAG, "showPocketCard items=$items")
        callback.applyRadii(view, radii, items)
    }

    private companion object {
        const val TAG = "PocketCardIntentManager"
        const val STATE_SCENE_PAGE = 2
    }
}
