package app.card

/** Told the host window's visibility, as the card's views take it. */
interface WindowVisibilityListener {
    fun onWindowVisibilityChanged(visibility: Int)
}
