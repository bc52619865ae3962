// Stand-in for the host's seedling support SDK card provider, which can't be had: the provider that a seedling host
// tells of the life of the cards it shows. With no host on this machine nothing calls it but a test playing the host;
// it answers no queries.
package com.oplus.pantanal.seedling

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.oplus.pantanal.seedling.bean.SeedlingCard

abstract class SeedlingCardWidgetProvider : ContentProvider() {

    override fun onCreate(): Boolean = true

    open fun onCardCreate(context: Context, card: SeedlingCard) = Unit

    open fun onSubscribed(context: Context, card: SeedlingCard) = Unit

    open fun onShow(context: Context, card: SeedlingCard) = Unit

    open fun onUpdateData(context: Context, card: SeedlingCard, data: Bundle) = Unit

    open fun onHide(context: Context, card: SeedlingCard) = Unit

    open fun onUnSubscribed(context: Context, card: SeedlingCard) = Unit

    open fun onDestroy(context: Context, card: SeedlingCard) = Unit

    open fun onCardObserve(context: Context, clientName: String, cards: List<SeedlingCard>) = Unit

    override fun query(
        uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?
    ): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0
}
