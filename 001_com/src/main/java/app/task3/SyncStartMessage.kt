/*
 * Builds the log text only when invoked, from the allow flag and the task's name and type.
 */
package app.task3

/** 同步启动时输出的延迟日志消息 */
class SyncStartMessage(val allowStart: Boolean, val task: AbsTask) : () -> Any {
    override fun invoke(): Any {
        return "syncStart allowStart: " + this.allowStart + ", name: " + task.name + ", type: " + this.task.type
    }
}
