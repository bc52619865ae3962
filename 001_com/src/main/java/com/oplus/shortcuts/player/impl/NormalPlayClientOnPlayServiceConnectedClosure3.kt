/*
 * Completes the client's pending connection deferred with true, doing nothing if none is set. On a
 * repeated connection, meaning already Connected with connectCount at least 2, it first suspends
 * for 20 ms.
 */
package com.oplus.shortcuts.player.impl

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class NormalPlayClientOnPlayServiceConnectedClosure3(private val client: NormalPlayClient) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (client.connectionState is NormalPlayClient.ConnectionState.Connected  && client.connectCount >= 2) {
            delay(20)
        }
        client.connectionDeferred?.complete(true)
    }
}
