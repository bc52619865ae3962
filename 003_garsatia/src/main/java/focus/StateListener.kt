package focus

import garsatia.appplugin.groupcard.bean.SceneData

/** Told by the [SteadyStateTrigger] when the group card has settled on a scene. */
interface StateListener {
    /** The card stayed quiet long enough for [sceneData], which [triggerType] asked for. */
    fun onSteadyStateTriggered(sceneData: SceneData, triggerType: SteadyStateTrigger.TriggerType)

    /** Other scenes asked for the focus, so the return to the home scene starts over. */
    fun resetFocusGrabToHome()
}
