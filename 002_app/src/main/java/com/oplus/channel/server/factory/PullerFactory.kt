/*
 * Maps a client's configured aliveType to the puller that will serve its pull requests.
 */
package com.oplus.channel.server.factory

import com.oplus.channel.server.ClientConfig
import com.oplus.channel.server.IClientPuller
import com.oplus.channel.server.utils.LogUtil

object PullerFactory {

    private const val TAG = "PullerFactory"

    /**
     * Logs the inputs and builds a new puller on every call; nothing is cached here.
     */
    fun createPuller(
        serverAuthority: String,
        clientName: String,
        clientConfig: ClientConfig
    ): IClientPuller {
        LogUtil.d(
            TAG,
            "createPuller serverAuthority = [$serverAuthority], clientName = [$clientName], clientConfig = [$clientConfig]"
        )
        // Any value other than 1, 2 or 3 falls through to DefaultPuller, which ignores
        // clientConfig and only notifies.
        return when (clientConfig.aliveType) {
            1 -> {
                CallPuller(serverAuthority, clientName, clientConfig)
            }
            2, 3 -> {
                AlwaysPuller(serverAuthority, clientName, clientConfig)
            }
            else -> {
                DefaultPuller(serverAuthority, clientName)
            }
        }
    }
}
