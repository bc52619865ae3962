package com.oplus.garsatia.ums.card.configuration.provider

import android.content.ContentProvider
import android.database.Cursor
import android.net.Uri
import android.os.Bundle

/**
 * The work behind a calling-proxy provider: the provider hands its calls and queries to this
 * proxy, and gives itself as the host that change notifications go through.
 */
interface IProviderCallProxy {
    fun onCreate(): Boolean

    fun call(method: String, arg: String?, extras: Bundle?): Bundle?

    fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor?

    fun setProviderHost(provider: ContentProvider)
}
