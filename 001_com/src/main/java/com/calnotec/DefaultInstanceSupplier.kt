package com.calnotec

/**
 * Supplies a new AcGetProfileApi on every call; nothing is shared.
 */
object DefaultInstanceSupplier : Function0<AcGetProfileApi> {
    override fun invoke(): AcGetProfileApi = AcGetProfileApi()
}
