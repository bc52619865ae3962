package app.searchbar

/** Told how the scenes of a group card load. */
interface SceneStateListener {
    /** The scenes took too long to load. */
    fun onSceneLoadTimeout()

    /** The scenes shown, in their order. */
    fun onSceneListChanged(sceneList: List<SceneWrapper>)

    fun onLoadingStateChanged(sceneWrapper: SceneWrapper, state: SceneState)
}
