/*
 * A state reducer that appends a LoadingItem to the header items and marks the header as loading,
 * leaving teltaVelState as it was.
 */
package com.garsatia.teltavel.main

import teltavel.view.TeltaVelItem

class FilterItemsFunction : (MainUiState.MainState) -> MainUiState.MainState {
    override fun invoke(state: MainUiState.MainState): MainUiState.MainState {

        // Each call appends another LoadingItem, and nothing here removes duplicates.
        return state.copy(
            headerSummaryState = MainUiState.HeaderSummaryState(
                items = state.headerSummaryState.items + TeltaVelItem.LoadingItem,
                isLoading = true
            )
        )
    }
}
