package com.oplus.garsatia.ums.card.configuration.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle

/**
 * A provider whose calls and queries are served by a proxy ([IProviderCallProxy]) that the
 * subclass loads once the card service plug-in is ready; it holds no data of its own.
 */
abstract class BaseCallingProxyProvider : ContentProvider() {

    /** The loaded proxy, or null while the plug-in is not ready. */
    abstract fun getProxy(): IProviderCallProxy?

    abstract fun getAuthority(): String

    abstract fun getProxyClassName(): String

    abstract fun loadProviderProxy()

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? =
        getProxy()?.call(method, arg, extras)

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? = getProxy()?.query(uri, projection, selection, selectionArgs, sortOrder)

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int = 0
}
