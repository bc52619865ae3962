/*
 * Binds one processor to one brief candidate as a suspend function of CoroutineScope, so each
 * candidate can run as its own coroutine; it returns the processor's result, possibly null, and
 * ignores the scope.
 */
package com.garsatia.teltavel.datamanager.bizprocessor

import com.garsatia.teltavel.datamanager.api.BizDataProcessor as BizProcessor
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz as BizCandidate
import com.garsatia.teltavel.foundation.model.BizFlowItem
import kotlinx.coroutines.CoroutineScope

/**
 * 使用指定处理器处理单个业务候选
 */
internal class BizProcessorManagerProcessBizCandidateResultClosure(
    private val processor: BizProcessor<*>,
    private val bizCandidate: BizCandidate
) : suspend (CoroutineScope) -> BizFlowItem<*>? {
    override suspend fun invoke(scope: CoroutineScope): BizFlowItem<*>? {
        return processor.process(bizCandidate)
    }
}
