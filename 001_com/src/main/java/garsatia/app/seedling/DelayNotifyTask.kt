/*
 * Runs after the card-data wait times out: it reports the loaded seedling's view to the load
 * callback as a partial success, or only logs a warning if the seedling is already gone.
 */
package garsatia.app.seedling

import logging.LogLevelHolder

/**
 * 延迟执行 onPartSuccess 通知任务
 */
internal class DelayNotifyTask(val engine: SeedCardEngine) : Runnable {
    override fun run() {
        if (engine.seedling == null) {
            LogLevelHolder.warn(
                "SeedCardEngine",
                engine.cardUniqueKey + ",delayNotifyTask,iSeedling is null,maybe alread released."
            )
            return
        }
        LogLevelHolder.warn(
            "SeedCardEngine",
            "${engine.cardUniqueKey},delayNotifyTask,notify onPartSuccess,view = ${engine.seedling?.view}"
        )
        engine.loadCallback.onPartSuccess(engine.seedling!!.view)
        // Cleared so a later onLoadFinished can post a new delay task.
        engine.isWaitingCardData = false
    }


}
