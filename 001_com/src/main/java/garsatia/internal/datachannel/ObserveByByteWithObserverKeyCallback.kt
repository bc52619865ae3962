/*
 * Wraps a byte callback so each payload is logged with the card key, observer key and byte size,
 * then forwarded to cb unchanged.
 */
package garsatia.internal.datachannel

import logging.LogLevelHolder

internal class ObserveByByteWithObserverKeyCallback(
    private val cardUniqueKey: String,
    private val observerKey: String,
    private val cb: (ByteArray) -> Unit
) : (ByteArray) -> Unit {
    override fun invoke(it: ByteArray) {
        LogLevelHolder.debug(
            "ServiceManagerProxy",
            "$cardUniqueKey,ObserverKey: $observerKey new data come by normal channel ,byte size =${it.size}"
        )
        cb.invoke(it)
    }
}
