package garsatia.app.groupcard

/** What the group card shows: nothing yet, its cards, or one of the empty views. */
enum class GroupCardDisplayState {
    NOT_DISPLAYED,
    SHOW_NOT_EMPTY_VIEW,
    SHOW_PRIVACY_VIEW,
    SHOW_ADVICE_OFF_VIEW,
    SHOW_NO_SERVICE_VIEW,
    SHOW_NO_PERMISSION_VIEW,
}
