/*
 * Wakes a host client for each pull. It binds the client's keep-alive service once and notifies
 * the pull URI that the client's observer watches, so the client calls back with pullCommand.
 * destroy unbinds the service if it is bound.
 */
package com.oplus.channel.server.factory

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import com.oplus.channel.server.ClientConfig
import com.oplus.channel.server.IClientPuller
import com.oplus.channel.server.IUserContext
import com.oplus.channel.server.utils.AliveClientUtil
import com.oplus.channel.server.utils.LogUtil
import com.oplus.channel.server.utils.ServerDI

/**
 * Puller for hosts (aliveType 2 and 3): their keep-alive service stays bound while the proxy
 * lives, and each pull notifies the pull URI, on which the host pulls its commands.
 */
internal class AlwaysPuller(
    private val serverAuthority: String,
    private val clientName: String,
    private val clientConfig: ClientConfig
) : IClientPuller {
    private val context: Context by ServerDI.injectSingle()
    private val userContext: IUserContext? = ServerDI.injectNullable()
    private val aliveClientUtil by lazy { AliveClientUtil() }

    @Volatile
    private var isBound = false

    override fun getClientName(): String = clientName

    @SuppressLint("WrongConstant")
    override fun pullClient(shouldForceFetch: Boolean, businessTag: Any?): Boolean {
        LogUtil.d(TAG, "pullClient, businessTag=$businessTag, shouldForceFetch=$shouldForceFetch, clientName=$clientName")
        if (!isBound) {
            // A failed or thrown bind yields false, so the next pull tries again.
            isBound = aliveClientUtil.bindService(clientConfig.clientPackage) == true
        }
        val pullUri = Uri.parse("content://$serverAuthority/pull/$clientName")
        // The injected user context sends the notification when present; otherwise the app context
        // does, in both cases passing CallPuller.NOTIFY_NO_DELAY as the flags.
        userContext?.notifyChange(pullUri, null, CallPuller.NOTIFY_NO_DELAY)
            ?: context.contentResolver.notifyChange(pullUri, null, CallPuller.NOTIFY_NO_DELAY)
        // Success is reported whether or not the bind worked.
        return true
    }

    override fun destroy() {
        // isBound is reset so that a later pull binds again.
        if (isBound) {
            aliveClientUtil.unbindService()
            isBound = false
        }
    }

    companion object {
        private const val TAG = "AlwaysPuller"
    }
}
