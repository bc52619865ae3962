/*
 * Runs one callback chosen by kind, passing arg to target. Kinds 0 and 1 and the default branch
 * forward to methods of other classes. Kind 2 drives a repeating refresh of CalendarDataManager,
 * where each run schedules the next.
 */
package app.task

import android.content.Context
import android.util.Log
import com.heytap.voiceassistant.sdk.tts.SpeechException
import com.heytap.voiceassistant.sdk.tts.closure.cloud.h_2
import com.oplus.deepthinker.sdk.common.tasks.Task
import com.oplus.deepthinker.sdk.common.tasks.impl.OnFailurePendingResult
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.CalendarDataManager
import app.log.AppLogger

/** `kind` 分支：0 = h_2.a；1 = OnFailurePendingResult.a；2 = CalendarDataManager 定时刷新；其他 = seedling h_2.g */
class TaskCallback(
    val kind: Int,
    val target: Any,
    val arg: Any
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> h_2.a(target as h_2, arg as SpeechException)

            1 -> OnFailurePendingResult.a(
                target as OnFailurePendingResult,
                arg as Task<*>
            )

            2 -> {
                val manager = target as CalendarDataManager
                val msg = arg as String
                // An inactive manager makes this run do nothing. No further refresh is scheduled,
                // so the repeating chain ends here.
                if (manager.isActive) {
                    if (AppLogger.printer.shouldPrint(Log.INFO, "CalendarDataManager", "")) {
                        AppLogger.log(
                            "CalendarDataManager",
                            "scheduleRefreshAt: refresh triggered, reason=$msg",
                            false, "", false, 1, false, null
                        )
                    }
                    manager.refresh()
                    // Scheduling only after refresh returns keeps the cycle going, using whatever
                    // refreshConfig holds at that moment.
                    manager.scheduleRefresh(manager.refreshConfig)
                }
            }

            else ->
                // 第四种 case（target = garsatia.app.seedling.h_2，arg = Context）
                (target as garsatia.app.seedling.h_2).g(arg as Context)
        }
    }
}
