/*
 * Builds one of two error messages on demand, picked by kind: kind 0 describes a failed card
 * action request with its config check result, and any other kind describes a failed asset lookup.
 */
package com.oplus.pantanal.ums.cardservice.domain

import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import card.manager.CardAction2
import com.oplus.pantanal.ums.cardservice.valueobject.toDisplayName
import com.oplus.ums.card.configuration.CheckResult

class ErrorMessageSupplier(
    private val first: Any?,
    private val kind: Int,
    private val second: Any?,
    private val third: Any?,
) : Function0<Any?> {

    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val cardIdentify = first as CardIdentify
                val action = second as CardAction2
                val checkResult = third as CheckResult
                return "${cardIdentify.toDisplayName()} requestCardAction failed " +
                        "$action, check from cardConfig: $checkResult"
            }

            else -> {
                val assetPath = first as String
                val resourceName = second as String
                val e = third as Throwable
                // With assetPath "cards", resourceName "bg" and an IOException with message
                // "missing", this gives "getAssetName cards-bg error: java.io.IOException:
                // missing".
                val assetName = StringBuilder("getAssetName ")
                    .append(assetPath).append("-").append(resourceName).append(" error: ")
                    .append(e).toString()
                return assetName
            }
        }
    }

}
