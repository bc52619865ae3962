package garsatia.decision.statistics

import com.garsatia.fundation.internal.track.TrackEventManager
import garsatia.decision.StatisticsBean
import statistics.StatisticsTrackUtil2

/**
 * Hands the exposure statistics that a host reports for recommended services on as track events of
 * the decision SDK, one event per statistic, with the entrance that reported it. Nothing is sent
 * before the track manager has its context.
 */
class StatisticsManager private constructor() {

    fun reportStatistics(entranceType: Int, statisticsBean: StatisticsBean) {
        val context = TrackEventManager.getInstance().context ?: return
        val map = linkedMapOf(
            "entrance_type" to entranceType.toString(),
            "expose_id" to statisticsBean.exposeId,
            "service_id" to statisticsBean.serviceId,
            "timestamp" to statisticsBean.timestamp.toString(),
            "event_code" to statisticsBean.eventCode.toString(),
            "card_type" to statisticsBean.cardType.toString(),
            "expose_duration" to (statisticsBean.exposeDuration ?: 0L).toString(),
            "final_rank" to statisticsBean.finalRank.toString()
        )
        statisticsBean.extras?.forEach { (key, value) -> map[key] = value.toString() }
        StatisticsTrackUtil2.uploadTechTrack(context, EVENT_ID, map)
    }

    fun reportStatisticsList(entranceType: Int, statisticsList: List<StatisticsBean>) {
        statisticsList.forEach { reportStatistics(entranceType, it) }
    }

    companion object {
        private const val EVENT_ID = "garsatia_service_statistics"

        @JvmField
        val sInstance = StatisticsManager()
    }
}
