/*
 * Forwards statistics to the service decision that the client currently returns. While it returns
 * null, the statistics are dropped.
 */
package garsatia.client

import garsatia.app.groupcard.IServiceDecisionProxy
import garsatia.decision.IServiceDecision
import garsatia.decision.StatisticsBean

/** The card SDK's service decision as the group card plug-in reaches it. */
class ServiceDecisionProxy(private val client: GarsatiaClient) : IServiceDecisionProxy {
    /**
     * Asked of the client on every read and never cached.
     */
    override val serviceDecision: IServiceDecision?
        get() = client.getServiceDecision()

    override fun sendStatistics(statisticsBean: StatisticsBean) {
        serviceDecision?.reportStatistics(statisticsBean)
    }

    override fun sendStatisticsList(statisticsBeanList: List<StatisticsBean>) {
        // toMutableList makes a new list, so the reporter gets its own mutable copy.
        serviceDecision?.reportStatisticsList(statisticsBeanList.toMutableList())
    }
}
