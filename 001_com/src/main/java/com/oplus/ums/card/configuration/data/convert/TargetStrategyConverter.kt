package com.oplus.ums.card.configuration.data.convert

import com.oplus.ums.card.configuration.data.entity.TargetStrategy
import com.oplus.ums.card.middle.utils.JsonUtils

/**
 * Stores a card switching mapping's strategy list as one JSON text column; the DAO reads it back
 * with JsonUtils.jsonToListOrNull.
 */
class TargetStrategyConverter {
    fun strategyListToJson(list: List<TargetStrategy>?): String = list?.let { JsonUtils.listToJson(it) } ?: ""
}
