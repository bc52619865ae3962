package com.oplus.ums.card.middle.login

/**
 * Deferred log text of a mode check; type 1 is the sell-mode check that picks the supported card
 * ids.
 */
class LoginLogLambda(
    private val enabled: Boolean,
    private val type: Int
) : Function0<Any?> {

    override fun invoke(): Any = "getSupportedCardIds type: $type, isSellMode: $enabled"
}
