/*
 * Runs one of three actions chosen by kind. The last action turns the calling thread into a
 * message loop whose Looper and Handler are published on the manager.
 */
package app.task

import android.os.Handler
import android.os.Looper
import com.heytap.voiceassistant.sdk.tts.closure.cloud.f_2
import com.oplus.utrace.hlog.HLogReceiver
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.CalendarDataManager
import kotlin.jvm.functions.Function0

/** `kind` 分支：0 = f_2.c；1 = HLogReceiver.a；其他 = 在当前线程为 CalendarDataManager 准备 Looper 和 Handler */
class DispatchTask(
    val target: Any,
    val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> f_2.c(target as f_2)

            1 -> HLogReceiver.a(target as Function0<Unit>)

            else -> {
                val manager = target as CalendarDataManager
                Looper.prepare()
                // Setting both fields under the manager's lock and then calling notifyAll lets
                // threads waiting on that monitor see them set. Looper.prepare must run first so
                // myLooper is non-null.
                synchronized(manager) {
                    val myLooper = Looper.myLooper()
                    manager.looper = myLooper
                    val myHandler = myLooper?.let { Handler(it) }
                    manager.handler = myHandler

                    (manager as java.lang.Object).notifyAll()
                }
                // This call blocks until the looper quits, so run does not return before then.
                Looper.loop()
            }
        }
    }
}
