// Stand-in for the host's seedling support SDK card provider, which can't be had: the provider that a seedling host
// tells of the life of the cards it shows. A host calls it with the card's life-circle step as the method ("create",
// "subscribed", "show", "update_data", "hide", "unsubscribed", "destroy", the steps of the tree's card actions), the
// seedling card id as the argument and the step's params as extras ("page_id", "upk_version_code", and for
// "update_data" the card's data as a JSON object under "extra_key"); each step reaches its callback. It answers no
// queries.
package com.oplus.pantanal.seedling

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.pantanal.seedling.util.getInstanceId
import org.json.JSONObject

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

    /** Hands the host's step of a card to its callback; null for a call that names no card or no step. */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        val context = context ?: return null
        val seedlingCardId = arg ?: return null
        val card = SeedlingCard(
            seedlingCardId,
            getInstanceId(seedlingCardId),
            pageId = extras?.getString("page_id").orEmpty(),
            aldeVikCode = extras?.getString("upk_version_code")?.toLongOrNull() ?: 0L
        )
        when (method) {
            "create" -> onCardCreate(context, card)
            "subscribed" -> onSubscribed(context, card)
            "show" -> onShow(context, card)
            "update_data" -> onUpdateData(context, card, dataOf(extras?.getString("extra_key")))
            "hide" -> onHide(context, card)
            "unsubscribed" -> onUnSubscribed(context, card)
            "destroy" -> onDestroy(context, card)
            else -> return null
        }
        return Bundle()
    }

    /** The card's data, each value as a string; empty when the host sent none. */
    private fun dataOf(json: String?): Bundle = Bundle().apply {
        val data = json?.let { JSONObject(it) } ?: return@apply
        data.keys().forEach { putString(it, data.optString(it)) }
    }

    override fun query(
        uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?
    ): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0
}
