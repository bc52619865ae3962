/*
 * A sealed UI-state hierarchy in which MainState combines a card-list state and a header summary
 * state, each with a loading flag and an empty list by default.
 */
package com.garsatia.teltavel.main

import com.garsatia.teltavel.main.base.BaseActionHandler
import teltavel.view.TeltaVelItem
import teltavel.view.BizItem

sealed class MainUiState : BaseActionHandler {
    data class TeltaVelState(val isLoading: Boolean = false, val cards : List<BizItem> = emptyList()): MainUiState()
    data class HeaderSummaryState(
        val isLoading: Boolean = false,
        val items: List<TeltaVelItem> = emptyList()
    ) : MainUiState()
    /**
     * The reducers in this package build a new MainState with copy, replacing one or both of these
     * sub-states.
     */
    data class MainState(
        val teltaVelState: TeltaVelState = TeltaVelState(),
        val headerSummaryState: HeaderSummaryState = HeaderSummaryState()
    ) : MainUiState()
}
