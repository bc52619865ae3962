package com.oplus.channel.server.factory

import android.content.Context
import android.net.Uri
import com.oplus.channel.server.IClientPuller
import com.oplus.channel.server.IUserContext
import com.oplus.channel.server.utils.LogUtil
import com.oplus.channel.server.utils.ServerDI

class DefaultPuller(
    private val serverAuthority: String,
    override val clientName: String
) : IClientPuller {

    private val context: Context by ServerDI.injectSingle()
    private val userContext: IUserContext? = ServerDI.injectNullable()
    private val contentUrl: String = "content://$serverAuthority"

    override fun pullClient(
        shouldForceFetch: Boolean,
        businessTag: Any?
    ): Boolean {
        LogUtil.d(
            TAG,
            "fetchClient:NONE shouldForceFetch = [$shouldForceFetch] clientName = [$clientName]"
        )
        val uri = "$contentUrl/pull/$clientName"
        // Notifies through the user context when present, or else through the context's resolver;
        // this happens for forced and unforced calls alike.
        userContext?.notifyChange(
            Uri.parse(uri),
            null
        ) ?: context.contentResolver.notifyChange(Uri.parse(uri), null)
        // Returns the inverse of shouldForceFetch: false for a forced request, true otherwise.
        return shouldForceFetch.not()
    }

    override fun destroy() {
    }

    companion object {
        private const val TAG = "DefaultPuller"
    }
}
