package track

import android.content.Context
import com.oplus.statistics.OplusTrack

/** Sends the card SDK's technical events to the device's statistics service. */
object StatisticsUploader {
    /** The statistics app id the seedling card SDK reports under. */
    private const val APP_ID = "118102"

    fun uploadEvent(context: Context, logTag: String, eventId: String, map: Map<String, String>?): Boolean =
        OplusTrack.onCommon(context, APP_ID, logTag, eventId, map ?: emptyMap())
}
