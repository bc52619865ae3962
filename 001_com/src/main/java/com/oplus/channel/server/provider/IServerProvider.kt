package com.oplus.channel.server.provider

import com.oplus.channel.server.data.Command

/**
 * One business server as its provider sees it: clients pull their commands and hand back data.
 */
interface IServerProvider {

    fun pullCommand(clientName: String): List<Command>

    fun getCommandList(clientName: String): List<Command>

    fun runCallback(clientName: String, callbackId: String, data: ByteArray)

    fun getIdleState(): Int

    fun markIdle()

    fun unMarkIdle()
}
