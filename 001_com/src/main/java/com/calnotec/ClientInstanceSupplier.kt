package com.calnotec

/**
 * Supplies a new ResponseCache on every call; nothing is shared.
 */
object ClientInstanceSupplier : Function0<ResponseCache> {
    override fun invoke(): ResponseCache = ResponseCache()
}
