/*
 * A Runnable that picks one of three jobs by id and casts the untyped type and result fields to
 * what that job needs. If a field has the wrong type for the chosen id, it fails with
 * ClassCastException when run.
 */
package app.task2

import android.os.Handler
import android.util.Log

import androidx.fragment.app.strictmode.Violation
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.f_2
import androidx.media3.exoplayer.audio.i_2

import com.oplus.deepthinker.sdk.app.api.TransactionHandle

import kotlin.jvm.functions.Function1

import media.CalendarDataCollector

class TaskRunnable(
    private val id: Int,
    private val type: Any,
    private val result: Any?
): Runnable {
    override fun run() {
        when (id) {
            1 -> {
                val listener = type as AudioSink.b_2
                val config = result as AudioSink.a_2?
                f_2.n0
                val dispatcher = (listener as i_2.a_2).`this$0`.R0
                val handler: Handler? = dispatcher.a
                // When the dispatcher has no handler, the post is skipped silently and config is
                // dropped.
                if (handler != null) {
                    handler.post(CalendarDataCollector(0, dispatcher, config))
                }
            }
            0 -> {
                val name = type as String
                val violation = result as Violation
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in $name", violation)
                // Rethrowing after the log makes the violation crash whichever thread runs this.
                throw violation
            }
            else -> {
                TransactionHandle.a(result, type as Function1<Any?, Unit>)
            }
        }
    }
}
