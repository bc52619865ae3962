package app.display

/** The state of a card's host that its views follow. */
object CardState {
    /** Told when the card's animations may start or must stop (the screen locks or the card hides). */
    interface CardStateObserver {
        fun onCanStartChanged(canStart: Boolean)
    }
}
