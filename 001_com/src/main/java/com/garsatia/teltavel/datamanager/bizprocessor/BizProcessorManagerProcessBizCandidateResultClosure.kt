package com.garsatia.teltavel.datamanager.bizprocessor

import bizapi.BizProcessor
import com.garsatia.teltavel.foundation.model.BizCandidate
import kotlinx.coroutines.CoroutineScope

/**
 * 使用指定处理器处理单个业务候选
 */
internal class BizProcessorManagerProcessBizCandidateResultClosure(
    private val processor: BizProcessor<*>,
    private val bizCandidate: BizCandidate
) : suspend (CoroutineScope) -> Any? {
    /**
     * Runs the processor on the captured candidate; the scope argument is not used.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return processor.process(bizCandidate)
    }
}
