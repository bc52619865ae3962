/*
 * Detaches the handler's pending load: it logs the runner's running task, then returns the current
 * load future while clearing both the stored future and the load task, so the caller can cancel
 * it.
 */
package garsatia.appplugin.groupcard.childcard

import com.oplus.groupcard.plugin.utils.GCPLog
import logging.LogHelper.Companion.logInfo
import java.util.concurrent.Future

internal class LoadTaskCancelAction(
    private val handler: SceneUpdateHandler, private val runner: SceneUpdateHandler.LoadTaskRunner
) : () -> Future<*>? {
    override fun invoke(): Future<*>? {
        GCPLog.logInfo(handler.tag, "LoadTaskRunner run cancel. ${runner.runningTask}")
        return handler.loadFuture.also {
            handler.loadFuture = null
            handler.loadTask = null
        }
    }
}
