package com.oplus.channel.server

/**
 * If a client needs to be pulled up by other formats, the client can implement this interface.
 */
interface IClientPuller {

    /**
     * can start client by this way, include not start at first time
     * @return true: start client success.
     */
    fun pullClient(shouldForceFetch: Boolean, businessTag: Any?): Boolean

    /**
     * destroy some resource
     */
    fun destroy()

    /**
     * clientName
     */
    fun getClientName(): String
}
