package app.card2

import android.hardware.Sensor
import android.media.metrics.PlaybackMetrics
import com.oplus.pantanal.log.common.LogSink
import com.oplus.vfxsdk.naive.coe.engine.Sensor.SensorHelper
import garsatia.app.Card

// Runs one of several unrelated tasks, chosen by typeFlag.
class CardSubscribeTask(val typeFlag: Int, val first: Any, val second: Any) : Runnable {

    override fun run() {
        val flag = typeFlag
        val target = first
        val argument = second

        // 0 reports playback metrics, 1 forwards a String, 2 looks up sensor listeners, and any
        // other value subscribes a card.
        when (flag) {
            0 -> {
                val logUtils2 = target as LogUtils2
                val playbackMetrics = argument as PlaybackMetrics
                logUtils2.playbackSession.reportPlaybackMetrics(playbackMetrics)
            }
            1 -> {
                val dispatcher = target as androidx.media3.exoplayer.video.g_2.a_2
                val str = argument as String
                dispatcher.b.c(str)
            }
            2 -> {
                val sensorHelper = target as SensorHelper
                val sensor = argument as Sensor
                // Sensor types with no registered set are skipped.
                val set = sensorHelper.listeners.get(sensor.getType())
                if (set != null) {
                    // The listeners are walked but not called.
                    for (elem in set) {
                    }
                }
            }
            else -> {
                // Logging runs first so the id is recorded even if onSubscribe throws.
                val card = target as Card
                val str2 = argument as String
                if (LogSink.filter.shouldPrint(4, "CardLifeCycleManager", "")) {
                    LogSink.info("CardLifeCycleManager", "onSubscribe, id: $str2", false, "", false, 1, false, null)
                }
                card.onSubscribe()
            }
        }
    }
}
