package app.task

import app.task3.AbsTask

/**
 * `kind` 分支：其他 = AbsTask.execute3. Only [AbsTask] creates this task (kind 3); the R8-merged kinds 0-2 (a TTS
 * closure, the news player's focus regain on media3's internal player, the hlog uploader), which nothing creates, are
 * not built.
 */
class DeferredActionTask(
    val target: Any,
    val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            else -> (target as AbsTask).execute3()
        }
    }
}
