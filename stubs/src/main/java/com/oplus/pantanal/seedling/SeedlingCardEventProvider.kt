// Stand-in for the host's seedling support SDK event provider, which can't be had: the provider that a seedling host
// tells of a card it failed to create or a service it closed. A host reports a card it failed to create with the
// method "cardException" and the extras the tree's seedling plug-in sends ("errorCode", "errorMsg", "entranceType",
// "entranceName", "serviceId", "instanceId"); it reaches onCardCreateErrorInfo. It answers no queries.
package com.oplus.pantanal.seedling

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.oplus.pantanal.seedling.bean.CardCreateErrorBean

abstract class SeedlingCardEventProvider : ContentProvider() {

    override fun onCreate(): Boolean = true

    open fun onCardCreateErrorInfo(cardErrorInfo: CardCreateErrorBean) = Unit

    open fun onServiceClose(serviceId: String?, reason: String?, serviceInstanceId: String?, extra: String?) = Unit

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        if (method != "cardException" || extras == null) return null
        onCardCreateErrorInfo(
            CardCreateErrorBean(
                extras.getInt("errorCode"),
                extras.getString("errorMsg"),
                extras.getInt("entranceType"),
                extras.getString("entranceName"),
                extras.getString("serviceId"),
                if (extras.containsKey("instanceId")) extras.getLong("instanceId") else null
            )
        )
        return Bundle()
    }

    override fun query(
        uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?
    ): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0
}
