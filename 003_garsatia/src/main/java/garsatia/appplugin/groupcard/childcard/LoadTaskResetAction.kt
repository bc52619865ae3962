/*
 * Clears the handler's animation task, then asks the handler to run the next load.
 */
package garsatia.appplugin.groupcard.childcard

internal class LoadTaskResetAction(private val handler: SceneUpdateHandler) : () -> Unit {
    override fun invoke() {
        handler.animTask = null
        handler.runNextLoad()
    }
}
