/*
 * Packs four unrelated callbacks into one function object chosen by kind. Kind 0 checks that an
 * action event belongs to the captured card identity. Kind 1 rebuilds a main UI state around a new
 * IP item. Kind 2 reports a background outcome as "1" or "0". Any other kind matches RepoInfo
 * records by serviceId. Both the captured value and the input must have the type each kind casts
 * them to, or the cast throws.
 */
package com.oplus.pantanal.ums.cardservice.domain

import teltavel.view.TeltaVelItem
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.garsatia.ums.cardservice.valueobject.datachannel.CardActionEvent
import com.garsatia.teltavel.main.MainUiState
import com.garsatia.teltavel.main.loading.ShowOperationHelper
import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo

class CardActionMapper(
    private val value: Any?,
    val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(input: Any?): Any? {
        when (kind) {
            0 -> {
                val actionEvent = input as CardActionEvent
                return actionEvent.identify == value as CardIdentify
            }

            1 -> {
                val newItem = value as TeltaVelItem.IpItem?
                val it = input as MainUiState.MainState
                val items = it.headerSummaryState.items

                // Old IpItems are always removed first, so the header never holds two: [A, Ip1, B]
                // with Ip2 gives [A, B, Ip2], and with null gives [A, B].
                val newItems =
                    if (newItem == null) {
                        // remove old ip item
                        items.filterNot { it is TeltaVelItem.IpItem }
                    } else {
                        // remove old item, update to new item
                        items.filterNot { it is TeltaVelItem.IpItem } + listOf(newItem)
                    }

                return it.copy(headerSummaryState = it.headerSummaryState.copy(items = newItems))
            }

            2 -> {
                val succeeded = input as Boolean
                (value as ShowOperationHelper.Companion).reportBackgroundResult(
                    "2",
                    if (succeeded) "1" else "0",
                )
                return Unit
            }

            else -> {
                val new = input as RepoInfo
                return new.serviceId == (value as RepoInfo).serviceId
            }
        }
    }
}
