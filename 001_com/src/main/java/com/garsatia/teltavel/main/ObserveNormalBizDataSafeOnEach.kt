package com.garsatia.teltavel.main

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * safeOnEach applied to the normal biz data flow of TeltaVelViewModel.
 */
internal fun <T> Flow<List<T>>.observeNormalBizDataSafeOnEach(model: TeltaVelViewModel): Flow<List<T>> = flow {
    // One collector instance wraps this flow's collector and handles every upstream value in turn.
    this@observeNormalBizDataSafeOnEach.collect(ObserveNormalBizDataSafeOnEachCollector(this, model))
}
