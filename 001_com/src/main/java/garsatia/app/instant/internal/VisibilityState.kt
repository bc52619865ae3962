package garsatia.app.instant.internal

/** A quick-app card's visibility as its host last asked for it; INIT once it has been handed to the card. */
enum class VisibilityState {
    INIT,
    VISIBLE,
    INVISIBLE,
}
