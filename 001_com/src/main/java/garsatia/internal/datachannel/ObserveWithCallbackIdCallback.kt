/*
 * Decodes raw channel bytes into a UIDataProto and passes it to a typed callback. A parse failure
 * is logged and the callback isn't called.
 */
package garsatia.internal.datachannel

import com.google.protobuf.nano.MessageNano
import logging.LogLevelHolder
import garsatia.app.nano.UIDataProto

internal class ObserveWithCallbackIdCallback<T>(
    private val proxy: ServiceManagerProxy,
    private val cardUniqueKey: String,
    private val cb: (T) -> Unit
) : (ByteArray) -> Unit {
    private val clazz = UIDataProto::class.java
    override fun invoke(bytes: ByteArray) {
        runCatching {
            // The no-arg constructor, made accessible, gives a fresh message on each call for
            // mergeFrom to fill.
            val constructor = clazz.getDeclaredConstructor()
            constructor.isAccessible = true
            val target = MessageNano.mergeFrom(constructor.newInstance(), bytes) as UIDataProto
            LogLevelHolder.debug(
                "ServiceManagerProxy",
                "$cardUniqueKey, receive data  from UIDateChannel",
                sensitiveMsg = target.toString()
            )
            // The cast to T is unchecked, so a mismatch only shows up inside cb, where runCatching
            // still catches and logs it.
            @Suppress("UNCHECKED_CAST")
            cb.invoke(target as T)
        }.onFailure {
            LogLevelHolder.error(
                "ServiceManagerProxy",
                "$cardUniqueKey,observeWithCallbackId parse data error: ${it.message}"
            )
        }
    }
}
