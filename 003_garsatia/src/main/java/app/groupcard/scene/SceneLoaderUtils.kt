package app.groupcard.scene

import app.searchbar.SceneState
import garsatia.appplugin.groupcard.bean.SceneData

/**
 * What the scene manager asks of a scene loader, whether it stacks one scene (single-stack) or
 * several (multi-stack).
 */
interface SceneLoaderUtils {
    /** Loads [sceneList]; [bound] is set when the loader was just bound or replays a request. */
    fun loadScenes(sceneList: MutableList<SceneData>, bound: Boolean = false)

    /** Loads the scene that tells the user what permission the cards wait for. */
    fun loadNoPermissionScene()

    /** Loads a failed scene again without its failed services; false when it is not retried. */
    fun loadRetryScene(sceneData: SceneData): Boolean

    fun reStartLoadScene()

    fun refreshSceneAfterDrag()

    fun endLoadScene()

    /** A scene of the group card reached [state]. */
    fun dispatchSceneState(sceneData: SceneData, state: SceneState)
}
