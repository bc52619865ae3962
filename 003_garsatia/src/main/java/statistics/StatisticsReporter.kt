package statistics

import android.content.Context
import com.oplus.statistics.OplusTrack

/** Uploads the group card's statistics events through the system's statistics service. */
object StatisticsReporter {
    private const val APP_ID = "118102"
    private const val LOG_TAG = "group_card"

    fun report(context: Context, eventId: String, params: Map<String, Any?>) {
        OplusTrack.onCommon(context, APP_ID, LOG_TAG, eventId, params.mapValues { it.value?.toString() ?: "" })
    }
}
