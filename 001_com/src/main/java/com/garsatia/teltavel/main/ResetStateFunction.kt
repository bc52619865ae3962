/*
 * A reducer that replaces both sub-states with fresh defaults: not loading, an empty card list and
 * empty header items.
 */
package com.garsatia.teltavel.main

class ResetStateFunction : (MainUiState.MainState) -> MainUiState.MainState {
    override fun invoke(state: MainUiState.MainState): MainUiState.MainState {
        return state.copy(
            teltaVelState = MainUiState.TeltaVelState(),
            headerSummaryState = MainUiState.HeaderSummaryState()
        )
    }
}
