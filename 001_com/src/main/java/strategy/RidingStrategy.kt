package strategy

import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.strategy.StrategyConfig

/** The riding services' strategy ("strategy_riding"): scored by the habits its strategies weigh. */
class RidingStrategy : StrategyDefault() {

    override fun calculate(
        serviceId: String,
        habitType: String,
        strategies: List<StrategyConfig.Strategy>
    ): Map<String, List<Float>> {
        val result = super.calculate(serviceId, habitType, strategies)
        LogUtils2.debug("DT_Calculate_StrategyRiding") {
            "end StrategyRiding execute serviceId:$serviceId, habitType:$habitType, result: $result"
        }
        return result
    }
}
