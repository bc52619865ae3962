package com.oplus.ums

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import androidx.core.os.bundleOf
import com.oplus.ums.card.configuration.data.CardConfigColumns

/**
 * A stand-in card configuration provider under the app's authority, in place of the app's, which answers only from the
 * configs that its sources publish: configs for the asked services but "303", and card type 200 as service 100's card.
 */
class CardConfigs : ContentProvider() {
    override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
        MatrixCursor(CardConfigColumns.COLUMNS).apply {
            a.orEmpty().filter { it != "303" }.forEach { id ->
                addRow(CardConfigColumns.COLUMNS.map { column ->
                    when (column) {
                        "serviceId" -> id
                        "name" -> "Service $id"
                        "packageName" -> "com.example.app$id"
                        "size" -> 2
                        else -> null
                    }
                }.toTypedArray())
            }
        }
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? =
        if (method == "queryServiceIdList" && extras?.getStringArrayList("cardTypeList") == arrayListOf("200")) {
            bundleOf("result" to true, "serviceIdList" to arrayListOf("100"))
        } else null
    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}
