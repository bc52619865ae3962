/*
 * Binds a client's keep-alive service, through the injected user context when there is one, and
 * later unbinds it with the same connection object.
 */
package com.oplus.channel.server.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.oplus.channel.server.IUserContext

/**
 * Starts a client's process by binding its keep-alive service.
 */
class AliveClientUtil {
    private val context: Lazy<Context> = ServerDI.injectSingle()
    private val userContext: IUserContext? = ServerDI.injectNullable()
    /**
     * The connection only logs and never keeps the binder.
     */
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            LogUtil.i(TAG, "onServiceConnected $name")
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            LogUtil.i(TAG, "onServiceDisconnected $name")
        }
    }

    fun bindService(clientPackage: String): Boolean? {
        // The service class name is fixed, so the bind reaches a client package only if it
        // declares a service under that name.
        val intent = Intent().setClassName(clientPackage, PULL_ALIVE_SERVICE)
        return runCatching {
            userContext?.let {
                // The user-context path reports true whatever bindService returns; the app-context
                // path returns its result, and a thrown exception gives null.
                it.bindService(intent, connection, Context.BIND_AUTO_CREATE)
                true
            } ?: context.value.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        }.onFailure {
            LogUtil.e(TAG, "bindService $clientPackage error: ${it.message}")
        }.getOrNull()
    }

    fun unbindService() {
        runCatching {
            // Unbind errors, such as unbinding a connection that was never bound, are swallowed.
            userContext?.unbindService(connection) ?: context.value.unbindService(connection)
        }
    }

    companion object {
        private const val TAG = "AliveClientUtil"
        const val PULL_ALIVE_SERVICE = "com.oplus.channel.client.service.PullAliveService"
    }
}
