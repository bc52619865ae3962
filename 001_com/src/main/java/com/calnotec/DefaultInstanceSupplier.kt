package com.calnotec

/**
 * Supplies a new SessionHolder on every call; nothing is shared.
 */
object DefaultInstanceSupplier : Function0<SessionHolder> {
    override fun invoke(): SessionHolder = SessionHolder()
}
