package garsatia.app.groupcard

import garsatia.decision.IServiceDecision
import garsatia.decision.StatisticsBean

/** The host's decision service as the group card reaches it. */
interface IServiceDecisionProxy {
    val serviceDecision: IServiceDecision?

    fun sendStatistics(statisticsBean: StatisticsBean)

    fun sendStatisticsList(statisticsBeanList: List<StatisticsBean>)
}
