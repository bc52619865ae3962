package app.card

/** Told when the screen of the card's host is locked or unlocked. */
interface ScreenStateListener {
    fun onLockStateChanged(locked: Boolean)
}
