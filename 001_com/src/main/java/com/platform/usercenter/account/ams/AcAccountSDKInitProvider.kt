// Written from its callers: the account SDK's own provider, which keeps the SDK's cache files (the saved
// sign-in, the token hash) in its preferences for every process of the app. call(method, fileName,
// extras): SAVE stores EXTRA_SP_VALUE under EXTRA_SP_KEY, LOAD answers it, CLEAR_CACHE drops the key
// (without one, the whole file); EXTRA_SP_MUST_ENCRYPTED keeps a file only in encrypted preferences.
package com.platform.usercenter.account.ams

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.calnotec.AcSpUtils
import com.calnotec.SpWrapper

class AcAccountSDKInitProvider : ContentProvider() {
    override fun onCreate(): Boolean = true

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        val context = context ?: return null
        val fileName = arg ?: return null
        val key = extras?.getString("EXTRA_SP_KEY")
        val mustEncrypted = extras?.getBoolean("EXTRA_SP_MUST_ENCRYPTED") ?: false
        val sp: SpWrapper? = if (mustEncrypted) AcSpUtils.getEncryptedSp(fileName, context) else AcSpUtils.getSp(fileName, context)
        val result = Bundle()
        when (method) {
            "SAVE" -> result.putBoolean("EXTRA_RESULT",
                sp != null && key != null && sp.putValue(key, extras?.getString("EXTRA_SP_VALUE") ?: ""))
            "LOAD" -> result.putString("EXTRA_RESULT", if (sp != null && key != null) sp.getValue(key, "") else "")
            "CLEAR_CACHE" -> result.putBoolean("EXTRA_RESULT",
                sp != null && (if (key != null) sp.removeValue(key) else sp.clearAll(context)))
            else -> return null
        }
        return result
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?,
                       sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}
