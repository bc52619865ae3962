/*
 * Picks the IClientPuller implementation for a client from its configuration.
 */
package com.oplus.channel.server.factory

import com.oplus.channel.server.ClientConfig
import com.oplus.channel.server.IClientPuller
import com.oplus.channel.server.utils.LogUtil

internal object PullerFactory {
    private const val TAG = "PullerFactory"

    fun createPuller(
        serverAuthority: String,
        clientName: String,
        clientConfig: ClientConfig
    ): IClientPuller {
        LogUtil.d(
            TAG,
            "createPuller serverAuthority = [$serverAuthority], clientName = [$clientName], clientConfig = [$clientConfig]"
        )
        // aliveType 2 or 3 gives AlwaysPuller and 1 gives CallPuller; any other value falls back
        // to DefaultPuller, which ignores clientConfig.
        return when (clientConfig.aliveType) {
            2, 3 -> AlwaysPuller(
                serverAuthority,
                clientName,
                clientConfig
            )
            1 -> CallPuller(serverAuthority, clientName, clientConfig)
            else -> DefaultPuller(serverAuthority, clientName)
        }
    }
}
