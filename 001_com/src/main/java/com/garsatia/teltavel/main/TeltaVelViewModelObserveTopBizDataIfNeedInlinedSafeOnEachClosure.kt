/*
 * Serves as a suspend flow body that collects thisTransform through a TopBizDataCollector wrapping
 * downstream, so each value is processed before being passed on.
 */
package com.garsatia.teltavel.main

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 收集 topData 流，每个值交给 [TopBizDataCollector] 处理后再发射给下游。
 */
internal class TeltaVelViewModelObserveTopBizDataIfNeedInlinedSafeOnEachClosure(
    private val thisTransform: Flow<Any?>,
    private val model: TeltaVelViewModel
) : suspend (FlowCollector<Any?>) -> Unit {

    override suspend fun invoke(downstream: FlowCollector<Any?>) {
        thisTransform.collect(TopBizDataCollector(downstream, model))
    }
}
