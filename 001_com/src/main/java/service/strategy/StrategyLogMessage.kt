/*
 * Lazily builds a log message from the service id and the strategy pair's second element.
 */
package service.strategy

internal class StrategyLogMessage(
    private val serviceId: String,
    private val strategy: Pair<Any, Any>
) : () -> String {
    override fun invoke(): String {
        return "calculateServiceResultByServiceId serviceId:$serviceId, strategy type:${strategy.second}"
    }
}
