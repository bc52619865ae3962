package com.calnotec

/**
 * Supplies a new AcRefreshTokenApi on every call; nothing is shared.
 */
object ClientInstanceSupplier : Function0<AcRefreshTokenApi> {
    override fun invoke(): AcRefreshTokenApi = AcRefreshTokenApi()
}
