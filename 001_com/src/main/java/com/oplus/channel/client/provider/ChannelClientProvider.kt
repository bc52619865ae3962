package com.oplus.channel.client.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import com.oplus.channel.client.ClientChannel

/**
 * The provider through which a channel server pushes commands to its clients in this process ("pull",
 * arg: client name); its start gives the channel its context.
 */
open class ChannelClientProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        context?.let { ClientChannel.init(it) }
        return true
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        if (method != METHOD_PULL || arg == null || extras == null) {
            return null
        }
        // only the calling server's client: another server's client of the same name keeps its own observations
        val consumed = ClientChannel.clientsNamed(arg, Binder.getCallingUid()).fold(false) { handled, proxy -> proxy.dispatch(extras) || handled }
        return Bundle().apply { putBoolean(KEY_CONSUMED, consumed) }
    }

    override fun query(
        uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?
    ): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0

    companion object {
        const val METHOD_PULL = "pull"
        const val KEY_CONSUMED = "consumed"
    }
}
