/*
 * Answers a client's provider calls for the server registered under getAuthority. Each call looks
 * that server up first; the idle calls act without a client name, and the others need arg as the
 * client name. A pull moves the server's new commands into the per-client cache, then encodes and
 * clears that cache under its lock, so each cached command is handed out once.
 */
package com.oplus.channel.server.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.oplus.channel.server.ServerChannel
import com.oplus.channel.server.data.CommandDataManager
import com.oplus.channel.server.utils.LogUtil

/**
 * The provider that clients call on the server of its authority: "pullCommand" (arg: client
 * name) hands over the commands waiting for the client, "runCallback" (extras: callbackId or
 * callbackIdList, data) hands back data, "getCommandList", "getIdleState", "markIdle" and
 * "unMarkIdle".
 */
abstract class ChannelServerProvider : ContentProvider() {

    abstract fun getAuthority(): String

    override fun onCreate(): Boolean = true

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        val server = ServerChannel.getServerProviderByAuthority(getAuthority())
        // Every method returns null when no server is registered for the authority.
        if (server == null) {
            LogUtil.w(TAG, "call $method, no server of ${getAuthority()}")
            return null
        }
        // markIdle and unMarkIdle fall through to the next when and return null there, because
        // neither matches a branch.
        when (method) {
            METHOD_GET_IDLE_STATE -> return Bundle().apply { putInt(KEY_IDLE_STATE, server.getIdleState()) }
            METHOD_MARK_IDLE -> server.markIdle()
            METHOD_UN_MARK_IDLE -> server.unMarkIdle()
        }
        val clientName = arg ?: return null
        return when (method) {
            METHOD_PULL_COMMAND -> {
                CommandDataManager.cacheCommandData(clientName, server.pullCommand(clientName))
                val cache = CommandDataManager.queryCacheCommandData(clientName)
                // The cache lock is held across encoding and clearing, so commands that another
                // thread adds are blocked until the clear is done and are not cleared unsent.
                cache?.acquireLock()
                try {
                    // When nothing is cached, an empty list is sent, and the client's dispatch
                    // then ends every observation it holds, because no observe command came with
                    // it.
                    val bundle = cache?.encodeCacheCommandData(clientName, null) ?: CommandDataManager.encodeCommands(emptyList())
                    CommandDataManager.removeCachedCommandData(clientName, null)
                    bundle
                } finally {
                    cache?.releaseLock()
                }
            }
            METHOD_GET_COMMAND_LIST -> CommandDataManager.encodeCommands(server.getCommandList(clientName))
            METHOD_RUN_CALLBACK -> {
                val data = extras?.getByteArray(CommandDataManager.KEY_DATA) ?: return null
                // A list of ids takes precedence over a single id; with neither, nothing is called
                // and the data is dropped.
                val callbackIds = extras.getStringArrayList(KEY_CALLBACK_ID_LIST)
                    ?: listOfNotNull(extras.getString(CommandDataManager.KEY_CALLBACK_ID))
                // The same data goes to each id in turn, and the caller always gets null back.
                callbackIds.forEach { server.runCallback(clientName, it, data) }
                null
            }
            else -> null
        }
    }

    override fun query(
        uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?
    ): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0

    companion object {
        private const val TAG = "ChannelServerProvider"
        const val METHOD_PULL_COMMAND = "pullCommand"
        const val METHOD_GET_COMMAND_LIST = "getCommandList"
        const val METHOD_RUN_CALLBACK = "runCallback"
        const val METHOD_GET_IDLE_STATE = "getIdleState"
        const val METHOD_MARK_IDLE = "markIdle"
        const val METHOD_UN_MARK_IDLE = "unMarkIdle"
        const val KEY_IDLE_STATE = "idleState"
        const val KEY_CALLBACK_ID_LIST = "callbackIdList"
    }
}
