package app.task4

import androidx.media3.exoplayer.m1_2
import androidx.media3.exoplayer.mediacodec.b_2
import com.oplus.shortcuts.player.exo.AudioFocusManager
import com.oplus.utrace.hlog.HLogUploaderTask
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.CalendarDataManager

// Runs one of several deferred actions on the target, chosen by kind.
class DeferredTask(private val target: Any, private val kind: Int) : Runnable {
    
    /**
     * kind selects the cast applied to target; a target of the wrong type throws
     * ClassCastException.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val source = target as b_2
                val state = source
                // The countdown and the closed check happen under one lock, so concurrent runs
                // never decrement past a close.
                synchronized(state.a) {
                    if (state.m) {
                        return@synchronized
                    }
                    var remaining = state.l
                    // The counter is decremented once per run; the action fires only when it lands
                    // exactly on zero.
                    remaining -= 1
                    state.l = remaining
                    if (remaining <= 0) {
                        // Going below zero means more runs than expected; the error is stored
                        // instead of thrown.
                        if (remaining < 0) {
                            val error = IllegalStateException()
                            synchronized(source.a) {
                                source.n = error
                            }
                        } else {
                            source.a()
                        }
                    }
                }
            }
            1 -> {
                val source = target as AudioFocusManager
                val state = source
                (state.player as m1_2).L(0.2f)
                state.focusListener?.invoke(AudioFocusManager.FocusState.LOSS_TRANSIENT_CAN_DUCK)
            }
            2 -> {
                HLogUploaderTask.execute(target as HLogUploaderTask)
            }
            else -> {
                // The handle is cleared only after release returns, so a throwing release leaves
                // it set.
                val source = target as CalendarDataManager
                source.release()
                source.handle = null
            }
        }
    }
}
