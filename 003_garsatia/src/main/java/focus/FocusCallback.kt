package focus

import garsatia.appplugin.groupcard.bean.SceneData

/** What the [FocusManager] asks of the scenes it moves the focus between. */
interface FocusCallback {
    /** The scenes the group card has now. */
    val sceneList: List<SceneData>

    /**
     * Shows [sceneData] (null: keeps the current scene, redrawing it when [refreshRequest] is set);
     * [isSwitchHome] is set when the focus goes back to the home scene.
     */
    fun updateFocus(sceneData: SceneData?, refreshRequest: Boolean = false, isSwitchHome: Boolean = false)
}
