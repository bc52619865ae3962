package com.oplus.channel.server.factory

import android.content.Context
import android.net.Uri
import com.oplus.channel.server.IClientPuller
import com.oplus.channel.server.IUserContext
import com.oplus.channel.server.utils.LogUtil
import com.oplus.channel.server.utils.ServerDI

internal class DefaultPuller(
    private val serverAuthority: String,
    private val clientName: String
) : IClientPuller {
    companion object {
        private const val TAG = "DefaultPuller"
    }

    private val contextDelegate: Lazy<Context> = ServerDI.injectSingle()

    private val context: Context
        get() = contextDelegate.value

    private val userContext: IUserContext? = ServerDI.injectNullable()

    private val contentUrl = "content://$serverAuthority"

    override fun getClientName(): String = clientName

    override fun destroy() {
    }

    override fun pullClient(shouldForceFetch: Boolean, businessTag: Any?): Boolean {
        LogUtil.d(
            TAG,
            "fetchClient:NONE shouldForceFetch = [$shouldForceFetch] clientName = [$clientName]"
        )
        val pullUri = Uri.parse("$contentUrl/pull/$clientName")
        userContext?.notifyChange(pullUri, null)
            ?: context.contentResolver.notifyChange(pullUri, null)
        // A forced fetch returns false and a normal one true, because only a notification is ever
        // sent.
        return !shouldForceFetch
    }
}
