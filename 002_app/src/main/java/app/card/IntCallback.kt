package app.card

/** Told a code; the card's views take the host window's visibility through it. */
interface IntCallback {
    fun onCodeReceived(code: Int)
}
