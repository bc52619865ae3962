package display

import android.os.Handler
import android.os.Looper

/** Calls [onTick] with the wall-clock time once a second on the main thread, from [start] until [cancel]. */
abstract class TickTimer {
    private val handler = Handler(Looper.getMainLooper())

    private val tick = object : Runnable {
        override fun run() {
            handler.postDelayed(this, 1000L)
            onTick(System.currentTimeMillis())
        }
    }

    abstract fun onTick(time: Long)

    fun start(): TickTimer {
        handler.removeCallbacks(tick)
        handler.post(tick)
        return this
    }

    fun cancel() {
        handler.removeCallbacks(tick)
    }
}
