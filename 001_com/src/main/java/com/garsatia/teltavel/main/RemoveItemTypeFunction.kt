/*
 * A singleton reducer that removes every SettingOffViewItem from the header items, keeping the
 * other items in order and leaving the loading flag unchanged.
 */
package com.garsatia.teltavel.main

import teltavel.view.TeltaVelItem

/**
 * 移除指定类型项
 */
object RemoveItemTypeFunction : (MainUiState.MainState) -> MainUiState.MainState {
    override fun invoke(state: MainUiState.MainState): MainUiState.MainState {
        val h = state.headerSummaryState
        return state.copy(
            headerSummaryState = h.copy(items = h.items.filterNot { it is TeltaVelItem.SettingOffViewItem })
        )
    }
}
