/*
 * Declares how the server queues work for one client and receives its answers. Each call can carry
 * a forced-fetch flag and a business tag, and pullCommand and getCommandList expose the queued
 * commands.
 */
package com.oplus.channel.server

import com.oplus.channel.server.data.Command

/**
 * The server's handle on one client: requests and observations are queued as commands that the
 * client pulls, and the client's answers come back through runCallback.
 */
interface ClientProxy {

    fun request(requestData: ByteArray, shouldForceFetch: Boolean = false, businessTag: Any? = null)

    /**
     * Every argument is required here; a call with three or fewer arguments resolves to the
     * overload above.
     */
    fun request(requestData: ByteArray, shouldForceFetch: Boolean, businessTag: Any?, shouldNotify: Boolean)

    fun requestOnce(
        requestSeqId: String, requestData: ByteArray,
        callback: (data: ByteArray) -> Unit, expire: Long = 0L, shouldForceFetch: Boolean = false, businessTag: Any? = null
    )

    fun observe(
        observeResStr: String, observeData: ByteArray?,
        callback: (data: ByteArray) -> Unit, shouldForceFetch: Boolean = false, businessTag: Any? = null
    )

    fun replaceObserve(
        observeResStr: String, observeData: ByteArray?,
        callback: (data: ByteArray) -> Unit, shouldForceFetch: Boolean = false, businessTag: Any? = null
    )

    /**
     * Stopping and ending an observation are identified by the callback passed to observe, not by
     * its resource string.
     */
    fun stopObserve(callback: (data: ByteArray) -> Unit, shouldForceFetch: Boolean = false, businessTag: Any? = null)

    fun unObserve(callback: (data: ByteArray) -> Unit, shouldForceFetch: Boolean = false)

    fun runCallback(callbackId: String, data: ByteArray)

    fun pullCommand(needLog: Boolean = true): List<Command>

    fun getCommandList(): List<Command>

    fun destroy(shouldForceFetch: Boolean = false)
}
