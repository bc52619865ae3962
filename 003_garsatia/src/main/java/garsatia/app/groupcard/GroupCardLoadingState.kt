package garsatia.app.groupcard

/** The group card's loading progress as the host sees it. */
enum class GroupCardLoadingState {
    STATE_NONE,
    STATE_LOADING,
    STATE_LOAD_SUCCESS,
    STATE_LOAD_FAIL,
}
