/*
 * Provides shared date and number formatters and fire-and-forget statistics uploads. The
 * formatters are built lazily and locked per call. Each upload or delayed task starts a fresh
 * CoroutineScope on the IO dispatcher, so the work is tied to no lifecycle. Only delayTask returns
 * its Job for cancellation.
 */
package statistics

import android.content.Context
import app.dispatch.DispatchersUtil2
import com.oplus.seedling.common.log.SDPLog
import logging.LogHelper
import track.StatisticsUploader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date

object StatisticsTrackUtil2 {


    /**
     * SimpleDateFormat and DecimalFormat are built only on first use; each shared formatter is
     * locked on each use.
     */
    private val dateFormatLazy = lazy { createDateFormat() }
    private val numberFormatLazy = lazy { createNumberFormat() }

    private fun createDateFormat() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS")

    /**
     * Pads to at least four digits: 7 gives "0007", while 12345 stays "12345".
     */
    private fun createNumberFormat() = DecimalFormat("0000")



    private fun getDateFormat(): SimpleDateFormat {
        return dateFormatLazy.value
    }

    private fun getNumberFormat(): DecimalFormat {
        return numberFormatLazy.value
    }

    @JvmStatic
    fun formatDate(timeStamp: Long): String {
        // SimpleDateFormat holds mutable state, so calls on the shared instance are serialized.
        // Output uses the default time zone and locale.
        return getDateFormat().let { synchronized(it) { it.format(Date(timeStamp)) } }
    }

    @JvmStatic
    fun formatNumber(number: Int): String {
        return getNumberFormat().let { synchronized(it) { it.format(number) } }
    }



    /**
     * A null map is uploaded as null. Otherwise the copy gets upload_timestamp, replacing any
     * caller value under that key. Errors are only logged.
     */
    fun uploadTechTrack(
            context: Context,
            eventId: String,
            map: Map<String, String>? = null,
            logTag: String = "event_tag"
    ) {
        CoroutineScope(DispatchersUtil2.getIoDispatcher()).launch {
            runCatching {
                val mutableMap = map?.toMutableMap()?.apply {
                    this["upload_timestamp"] = System.currentTimeMillis().toString()
                }
                StatisticsUploader.uploadEvent(context, logTag, eventId, mutableMap?.toMap())
                LogHelper.debug(
                    SDPLog,
                    "StatisticsTrackUtil",
                    "uploadTechTrack success, eventId: $eventId, mutableMap: $mutableMap"
                )
            }.onFailure {
                LogHelper.error(SDPLog,"StatisticsTrackUtil", "uploadTechTrack error, msg: ${it.message}")
            }
        }
    }

    @JvmStatic
    fun uploadTechTrackWithTask(
            context: Context,
            eventId: String,
            logTag: String = "event_tag",
            getDataTask: () -> Map<String, String>? ,
    ) {
        CoroutineScope(DispatchersUtil2.getIoDispatcher()).launch {
            runCatching {
                // The data task runs on the IO dispatcher, so it may block. Anything it throws is
                // caught and logged by runCatching like an upload failure.
                val map = getDataTask()
                val mutableMap = map?.toMutableMap()?.apply {
                    this["upload_timestamp"] = System.currentTimeMillis().toString()
                }
                StatisticsUploader.uploadEvent(context, logTag, eventId, mutableMap?.toMap())
                LogHelper.debug(
                    SDPLog,
                    "StatisticsTrackUtil",
                    "uploadTechTrackWithTask success, eventId: $eventId, mutableMap: $mutableMap"
                )
            }.onFailure {
                LogHelper.error(SDPLog,"StatisticsTrackUtil", "uploadTechTrackWithTask error, msg: ${it.message}")
            }
        }
    }

    @JvmStatic
    fun delayTask(delayMillis: Long, task: Runnable): Job {
        return CoroutineScope(DispatchersUtil2.getIoDispatcher()).launch {
            delay(delayMillis)
            task.run()
        }
    }


}
