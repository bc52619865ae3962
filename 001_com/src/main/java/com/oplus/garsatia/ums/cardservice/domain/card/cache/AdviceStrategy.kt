/*
 * Handles UI data for the advice case by writing a debug log and returning null for every input.
 */
package com.oplus.garsatia.ums.cardservice.domain.card.cache

import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.pantanal.ums.cardservice.valueobject.UIData

/**
 * @description 建议策略
 */
class AdviceStrategy: UIDataProcessor {
    override fun process(perData: UIData): UIData? {
        DebugLog.debug("AdviceStrategy") { "test" }
        //TODO 建议场景，添加策略
        return null
    }
}
