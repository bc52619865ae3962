/*
 * Starts observing content status and summary data in viewModelScope, then triggers item loading.
 * distinctUntilChanged lets only the first of consecutive equal statuses through. Cancelling the
 * old summary job first leaves a single active summary observer.
 */
package com.garsatia.teltavel.main

import androidx.lifecycle.viewModelScope
import com.garsatia.teltavel.main.data.ContentStatus
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn

internal suspend fun TeltaVelViewModel.observeContentAndBizData() {
    val contentState = dataSource.getUpdateState().distinctUntilChanged()
    // Each content state passes through ContentStateCollector before being re-emitted
    flow<ContentStatus> { contentState.collect(ContentStateCollector(this, this@observeContentAndBizData)) }
        .launchIn(viewModelScope)
    summaryJob?.cancel()
    summaryJob = dataSource.getSummaryState().observeNormalBizDataSafeOnEach(this).launchIn(viewModelScope)
    observeTopBizDataIfNeed()
    dataSource.loadItems()
}
