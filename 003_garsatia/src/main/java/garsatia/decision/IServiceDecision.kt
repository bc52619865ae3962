package garsatia.decision

/**
 * The host SDK's decision service: the recommended services and scenes of one entrance, their
 * change callbacks, and the cards' statistics.
 */
interface IServiceDecision {
    fun getCurrentRecommendList(recmdType: Int = 0): MutableList<ServiceInfo>

    fun getCacheRecommendList(): MutableList<ServiceInfo>

    fun getDecisionAllData(): MutableList<ServiceInfo>

    fun registerDecisionSceneListCallback(recommendType: Int = 0, observer: PantaSceneListObserver)

    fun unregisterDecisionSceneListCallback(recmdType: Int = 0, observer: PantaSceneListObserver)

    fun queryRecommendSceneList(recmdType: Int = 0): MutableList<PantaSceneInfo>

    fun queryRecommendSceneMultiInstanceist(recmdType: Int = 0): MutableList<PantaSceneInfo>

    fun registerSceneMultiInstanceCallback(type: Int = 0, observer: PantaSceneListObserver)

    fun unregisterSceneMultiInstanceCallback(type: Int = 0, observer: PantaSceneListObserver)

    fun reportStatistics(statisticsBean: StatisticsBean)

    fun reportStatisticsList(statisticsList: MutableList<StatisticsBean>)

    fun registerDecisionListCallback(cb: DecisionObserver, recmdType: Int = 0)

    fun registerMultiInstanceDecisionListCallBack(cb: DecisionObserver, recommendType: Int = 0)

    fun unregisterDecisionListCallback(cb: DecisionObserver, recmdType: Int = 0)

    fun unregisterMultiInstanceListCallback(cb: DecisionObserver, recommendType: Int = 0)

    fun unregisterAllDecisionListCallback(recommendType: Int = 0)

    fun unregisterAllSceneListCallback(recommendType: Int = 0)

    fun unregisterAllMultiInstanceListCallback(recommendType: Int = 0)

    fun unregisterAllSceneMultiInstanceCallback(recommendType: Int = 0)

    fun getCurMultiInstanceRecommendList(recmdType: Int = 0): MutableList<ServiceInfo>

    fun getCacheMultiInstanceRecommendList(): MutableList<ServiceInfo>

    fun getCurrentServiceDecisionVersion(): Long

    fun disableSubDomain(subDomain: String): Boolean

    fun queryServiceInfo(serviceId: String): SeedlingServiceInfo
}
