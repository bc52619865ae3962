/*
 * Runs one of three actions chosen by typeFlag. Flag 0 reports a track change to a playback
 * session, flag 1 passes a video size on, and any other value fans a sensor event out to the
 * listeners registered for its sensor type.
 */
package app.card2

import android.hardware.SensorEvent
import android.media.metrics.TrackChangeEvent
import com.oplus.vfxsdk.naive.coe.engine.Sensor.SensorHelper
import mediacommon.VideoSizeInfo

// Runs one of several unrelated tasks, chosen by typeFlag.
class SensorDispatchTask(val typeFlag: Int, val first: Any, val second: Any) : Runnable {

    override fun run() {
        val typeFlag0 = typeFlag
        if (typeFlag0 == 0) {
            first as LogUtils2
            val trackChangeEvent = second as TrackChangeEvent
            first.playbackSession.reportTrackChangeEvent(trackChangeEvent)
        } else if (typeFlag0 != 1) {
            val sensorHelper = first as SensorHelper
            val sensorEvent = second as SensorEvent
            // A sensor type with no registered set is skipped; each listener in the set receives
            // the same event.
            val set = sensorHelper.listeners.get(sensorEvent.sensor.type)
            if (set != null) {
                for (obj in set) {
                    obj.invoke(sensorEvent)
                }
            }
        } else {
            val dispatcher = first as androidx.media3.exoplayer.video.g_2.a_2
            val videoSize = second as VideoSizeInfo
            dispatcher.b.a(videoSize)
        }
    }
}
