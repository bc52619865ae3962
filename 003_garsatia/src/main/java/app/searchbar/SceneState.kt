package app.searchbar

/** How far the loading of one scene of the group card got. */
enum class SceneState {
    STATE_NONE,
    STATE_LOADING,
    STATE_FIRST_LAYOUT,
    STATE_DIRECT_LAYOUT,
    STATE_ANIMATOR_PREPARE,
    STATE_LOAD_NO_CARD,
    STATE_LOAD_SUCCESS,
    STATE_LOAD_FAIL,
    STATE_REMOVED,
}
