/*
 * On each tick, sends a CountDown event to every registered countdown listener that still has a
 * live countdown, and cancels and clears the shared countdown timer once no listener has one.
 */
package app.display

import app.card.Logger2
import com.oplus.wrapper.os.Trace
import display.ClockDataManager
import display.TickTimer
import display.TimeEvent

  internal class ClockTickListener : TickTimer() {
    override fun onTick(time: Long) {
      Logger2.logLazy("UleClockDataManager") { "onTick[$time] " }

      var hasActive = false
      for ((key, value) in ClockDataManager.countdownListeners) {
        var listenerHasActive = false
        for (id in value) {
          val millisUntilFinish = ClockDataManager.countdownRemainingMillis(id)
          // A countdown stays live until it is more than 100 ms past its end: -50 remaining still
          // notifies the listener, while -150 does not.
          if (millisUntilFinish >= -100) {
            listenerHasActive = true
          }
        }

        if (listenerHasActive) {
          Trace.traceBegin(Trace.TRACE_TAG_VIEW, "UleClockDataManager#notify listener: $key")
          key.onClockDataChanged(TimeEvent.CountDown)
          Trace.traceEnd(Trace.TRACE_TAG_VIEW)
          hasActive = true
        }
      }

      // Also reached when the listener map is empty, so an idle tick stops the timer.
      if (!hasActive) {
        Logger2.logLazy("UleClockDataManager") { "onTick cancel timer" }
        val countdownTimer = ClockDataManager.countdownTimer!!
        countdownTimer.cancel()
        ClockDataManager.countdownTimer = null
      }
    }
  }
