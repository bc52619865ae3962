package teltavel.card

import android.view.View

/**
 * The animated cards of a cards layout, in their animation order (the list the layout fills for
 * each layout type); [clearListeners] stops their animations and drops their listeners.
 */
class CardRegistry(private val views: List<View>) {
    fun clearListeners() {
        views.forEach { it.animate().setListener(null).cancel() }
    }
}
