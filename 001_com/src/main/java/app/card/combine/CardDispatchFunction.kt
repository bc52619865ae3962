/*
 * Adapts the single-argument function type to one of two static calls, chosen by the kind fixed at
 * construction rather than by the input.
 */
package app.card.combine

import com.garsatia.server.card.support.shelf.ShelfCardConfigManager
import com.garsatia.server.card.support.shelf.config.ShelfCardConfig
import com.garsatia.server.decision.result.DecisionProvider
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity

/**
 * 按 kind 分派的单参数函数：kind 为 1 时应用货架卡片配置，其余交由 DecisionProvider 处理。
 */
class CardDispatchFunction(val kind: Int) : (Any?) -> Any? {

    override fun invoke(input: Any?): Any? {
        // Kind 1 casts the input to ShelfCardConfig; every other kind, for example 0 or 2, casts
        // it to ResultEntity, so the caller must pass the type that matches the kind or the cast
        // throws.
        return when (kind) {
            KIND_CONFIG_MANAGER -> {
                ShelfCardConfigManager.applyConfig(input as ShelfCardConfig)
                // The config branch always yields Unit because applyConfig's result is not passed
                // on.
                Unit
            }
            else -> DecisionProvider.hostPackageSelector(input as ResultEntity)
        }
    }

    companion object {
        private const val KIND_CONFIG_MANAGER = 1
    }
}
