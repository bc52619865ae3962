/*
 * A reducer that installs the given cards as teltaVelState, marking it as loading while the view
 * model's topSummariesAnimationCompleted is false.
 */
package com.garsatia.teltavel.main

import teltavel.view.BizItem

class SetCardsFunction(private val viewModel: TeltaVelViewModel,
                       private val list: List<BizItem.TeltaVelItem>): (MainUiState.MainState) -> MainUiState.MainState  {
    override fun invoke(state: MainUiState.MainState): MainUiState.MainState {
        // headerSummaryState is carried over unchanged.
        return state.copy(
            teltaVelState = MainUiState.TeltaVelState(isLoading = !viewModel.topSummariesAnimationCompleted, cards = list))
    }

}
