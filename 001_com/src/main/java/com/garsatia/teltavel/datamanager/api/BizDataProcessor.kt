/*
 * Identified by getBizType. process suspends while it turns one candidate business into its flow
 * item, or null.
 */
package com.garsatia.teltavel.datamanager.api

import com.garsatia.teltavel.foundation.model.BizFlowItem
import com.garsatia.teltavel.foundation.model.BriefBizType
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz

/** 一个业务的完整处理链路 */
interface BizDataProcessor<T> {
    fun getBizType(): BriefBizType

    suspend fun process(request: BriefCandidateBiz): BizFlowItem<T>?
}
