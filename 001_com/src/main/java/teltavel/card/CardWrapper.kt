package teltavel.card

import android.view.View

/**
 * One card view of the brief page with the region it takes (the page's cards layout puts type 1
 * in its left and right slots and type 0 in its small slot) and the service it shows.
 */
data class CardWrapper(
    val view: View,
    val type: Int,
    val serviceId: String
)
