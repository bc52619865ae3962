/*
 * A function whose behavior is chosen by index: with 0 it treats the argument as MainState and
 * merges new header items, and with any other index it fades in a View through
 * ShowOperationHelper.
 */
package com.garsatia.teltavel.main

import android.view.View
import com.garsatia.teltavel.main.loading.ShowOperationHelper
import teltavel.view.TeltaVelItem

class UiStateFunction(private val list: Any?, private val index: Int): (Any?)->Any? {
    override fun invoke(mainState: Any?): Any? {
        when (index) {
            0 -> {
                // Old loading, summary, cards and setting-off items are dropped first, so repeated
                // calls do not pile them up.
                return (mainState as MainUiState.MainState).let { state ->
                    val oldHeaderItems = state.headerSummaryState.items
                        .filterNot { it is TeltaVelItem.LoadingItem }
                        .filterNot { it is TeltaVelItem.SummaryItem } // 移除 SummaryItem
                        .filterNot { it is TeltaVelItem.CardsItem }
                        .filterNot { it is TeltaVelItem.SettingOffViewItem }
                    // The new items go before what remains, so new [Summary] with old [Loading, X]
                    // gives [Summary, X].
                    val newHeaderItems = (list as List<TeltaVelItem>) + oldHeaderItems
                    state.copy(headerSummaryState = state.headerSummaryState.copy(items = newHeaderItems))
                }
            }
            else -> {
                (list as ShowOperationHelper.Companion).fadeInView(mainState as View, null)
                return Unit
            }
        }

    }

}
