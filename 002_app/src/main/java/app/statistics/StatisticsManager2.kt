/*
 * Reports decision statistics beans to the content SDK on a background coroutine. Each bean is
 * turned into the SDK's StatisticsBean by copying its fields in order, and every report call
 * launches its own coroutine and returns without waiting for it.
 */
package app.statistics

import com.garsatia.server.content.dot.StatisticsBean
import com.garsatia.server.content.sdk.StaticSdk as ContentSdk
import dispatch.DispatchersUtil2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class StatisticsManager2 private constructor() {

    companion object {
        /**
         * One shared instance, created under a lock on first access.
         */
        val instance: StatisticsManager2 by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { StatisticsManager2() }
    }

    private fun garsatia.decision.StatisticsBean.toDotBean(): StatisticsBean {
        return StatisticsBean(
            exposeId, serviceId, timestamp, eventCode,
            cardType, exposeDuration, finalRank, extras
        )
    }

    fun reportStatisticsList(timestamp: Long, statisticsList: MutableList<garsatia.decision.StatisticsBean>) {
        CoroutineScope(DispatchersUtil2.getStatisticsScope()).launch {
            // The caller's mutable list is read inside the coroutine, so changes made to it after
            // this call returns may show up in the report.
            ContentSdk.getSdk().reportStatisticsList(timestamp, statisticsList.map { bean ->
                bean.toDotBean()
            })
        }
    }

    fun reportStatistic(timestamp: Long, statisticsBean: garsatia.decision.StatisticsBean) {
        CoroutineScope(DispatchersUtil2.getStatisticsScope()).launch {
            ContentSdk.getSdk().reportStatistic(timestamp, statisticsBean.toDotBean())
        }
    }
}
