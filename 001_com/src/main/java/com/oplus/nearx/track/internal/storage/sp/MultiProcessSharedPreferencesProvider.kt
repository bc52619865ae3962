/*
 * Serves another process's reads and writes of this process's platform SharedPreferences through a
 * ContentProvider. Reads come in through query: the first path segment names the preference file,
 * the second selects the operation, and selectionArgs carry the mode, key and default. The answer
 * travels back in the extras Bundle of an empty cursor. Writes come in through update for apply or
 * commit, with a clear flag in selectionArgs and the new values in ContentValues. Register and
 * unregister queries change a per-file listener count, and only when that count is positive does
 * update work out the changed keys and broadcast them to the own package.
 */
package com.oplus.nearx.track.internal.storage.sp

import android.content.ContentValues
import android.content.Intent
import android.content.SharedPreferences
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle

import com.oplus.nearx.track.internal.storage.BaseStorageProvider
import com.oplus.nearx.track.internal.utils.LogHelper

class MultiProcessSharedPreferencesProvider : BaseStorageProvider() {

    /**
     * Holds a placeholder until onCreate builds the real matcher; any URI that matches no pattern
     * gets -1 and falls into an else branch.
     */
    private var mUriMatcher: UriMatcher = UriMatcher(-1)

    /**
     * Maps a preference file name to its number of registered listeners. It is guarded by
     * synchronizing on itself, and a missing entry means zero.
     */
    private val mListenersCount: HashMap<String, Int> by lazy {
        HashMap<String, Int>()
    }

    private fun getSystemSharedPreferences(name: String, mode: Int): SharedPreferences {
        // The non-null assertion throws if the provider has no context yet.
        return context!!.getSharedPreferences(name, mode)
    }

    private fun makeAction(name: String): String {
        // Joins the MultiProcessSharedPreferences class name and the file name with "_", so each
        // preference file gets its own broadcast action.
        return String.format(
            "%1\$s_%2\$s",
            MultiProcessSharedPreferences::class.java.name,
            name
        )
    }

    private fun notifyListeners(name: String, keysModified: ArrayList<String>?) {
        // A null list, which is what update passes when no listener is registered, or an empty
        // list sends nothing.
        if (keysModified == null || keysModified.isEmpty()) {
            return
        }

        val context = context ?: return

        val intent = Intent()
        intent.action = makeAction(name)
        // The package restriction keeps the broadcast within this app; the extras carry the file
        // name and the list of changed keys.
        intent.setPackage(context.packageName)
        intent.putExtra("name", name)
        intent.putExtra("value", keysModified)
        context.sendBroadcast(intent)
    }

    override fun onCreate(): Boolean {
        super.onCreate()

        // The authority is derived from the package name, so it is unique per hosting app. It
        // lives in companion fields, so it stays null until onCreate runs.
        AUTHORITY = context?.packageName + ".Track.MultiProcessSharedPreferencesProvider"
        AUTHORITY_URI = Uri.parse("content://$AUTHORITY")

        LogHelper.logger.debug(TAG, "AUTHORITY:$AUTHORITY")
        LogHelper.logger.debug(TAG, "AUTHORITY_URI:$AUTHORITY_URI")

        mUriMatcher = UriMatcher(-1)
        // "*" matches the file name segment. Codes 1–7, 10 and 11 are handled in query, while 8
        // and 9 are handled only in update.
        mUriMatcher.addURI(AUTHORITY, "*/getAll", 1)
        mUriMatcher.addURI(AUTHORITY, "*/getString", 2)
        mUriMatcher.addURI(AUTHORITY, "*/getInt", 3)
        mUriMatcher.addURI(AUTHORITY, "*/getLong", 4)
        mUriMatcher.addURI(AUTHORITY, "*/getFloat", 5)
        mUriMatcher.addURI(AUTHORITY, "*/getBoolean", 6)
        mUriMatcher.addURI(AUTHORITY, "*/contains", 7)
        mUriMatcher.addURI(AUTHORITY, "*/apply", 8)
        mUriMatcher.addURI(AUTHORITY, "*/commit", 9)
        mUriMatcher.addURI(
            AUTHORITY, "*/registerOnSharedPreferenceChangeListener",
            10
        )
        mUriMatcher.addURI(
            AUTHORITY, "*/unregisterOnSharedPreferenceChangeListener",
            11
        )
        return true
    }

    override fun query(
            uri: Uri,
            projection: Array<String>?,
            selection: String?,
            selectionArgs: Array<String>?,
            sortOrder: String?
    ): Cursor? {
        // The first path segment is the file name; the variable named key holds it.
        val key = uri.pathSegments[0]
        // selectionArgs must hold at least three entries, in the order mode, preference key and
        // default as text, or this throws.
        val mode = selectionArgs!![0].toInt()
        val name = selectionArgs[1]
        val value = selectionArgs[2]
        val result = Bundle()
        when (mUriMatcher.match(uri)) {
            1 -> {
                val map = getSystemSharedPreferences(key, mode).all
                // The whole map is sent back as a Serializable under "value".
                result.putSerializable("value", map as HashMap<String?, *>)
            }
            2 -> {
                val strVal = getSystemSharedPreferences(key, mode).getString(name, value)
                result.putString("value", strVal)
            }
            3 -> {
                // The default arrives as text: "5" becomes 5, and non-numeric text throws
                // NumberFormatException.
                val intVal = getSystemSharedPreferences(key, mode).getInt(name, value.toInt())
                result.putInt("value", intVal)
            }
            4 -> {
                val longVal = getSystemSharedPreferences(key, mode)
                    .getLong(name, value.toLong())
                result.putLong("value", longVal)
            }
            5 -> {
                val floatVal = getSystemSharedPreferences(key, mode).getFloat(
                    name,
                    value.toFloat()
                )
                result.putFloat("value", floatVal)
            }
            6 -> {
                val boolVal =
                    getSystemSharedPreferences(key, mode).getBoolean(name, value.toBoolean())
                result.putBoolean("value", boolVal)
            }
            7 -> {
                val boolVal = getSystemSharedPreferences(key, mode).contains(name)
                result.putBoolean("value", boolVal)
            }
            10 -> {
                // The count is incremented and stored under the lock; the reply compares the
                // stored count with the one just computed.
                synchronized(mListenersCount) {
                    val count = (mListenersCount[key] ?: 0) + 1
                    mListenersCount[key] = count
                    result.putBoolean("value", count == (mListenersCount[key] ?: 0))
                }
            }
            11 -> {
                synchronized(mListenersCount) {
                    // The decrement runs under the lock, and a count at or below zero deletes the
                    // entry, so the count never goes negative. For example, 1 goes to 0 and the
                    // entry is removed with a true reply, while 3 goes to 2 and 2 is stored.
                    val count = (mListenersCount[key] ?: 0) - 1
                    if (count <= 0) {
                        mListenersCount.remove(key)
                        result.putBoolean("value", !mListenersCount.containsKey(key))
                    } else {
                        mListenersCount[key] = count
                        result.putBoolean("value", count == (mListenersCount[key] ?: 0))
                    }
                }
            }
            else -> {
                LogHelper.logger.debug(TAG, "At query, This is Unknown Uri：" + uri + ", AUTHORITY = " + AUTHORITY)
            }
        }
        // The cursor has no columns or rows; the caller reads the answer from getExtras().
        val resultCursor = ExtrasCursor(arrayOf(), 0)
        resultCursor.respond(result)
        return resultCursor
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        throw UnsupportedOperationException("No external insert")
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        throw UnsupportedOperationException("No external delete")
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        var result = false
        val key = uri.pathSegments[0]
        // For updates, selectionArgs[0] is the mode and selectionArgs[1] is the clear flag.
        val mode = selectionArgs!![0].toInt()
        val v = getSystemSharedPreferences(key, mode)
        var notifyChanges = false
        val keysModified: ArrayList<String>?
        val old: Map<String, *>
        val match = mUriMatcher.match(uri)
        if (match == 8 || match == 9) {
            // A snapshot of the old values is taken, and changed keys are collected, only when the
            // file has at least one listener. Otherwise keysModified stays null and no broadcast
            // follows.
            val count = synchronized(mListenersCount) { mListenersCount[key] }
            notifyChanges = (count ?: 0) > 0
            if (notifyChanges) {
                keysModified = ArrayList()
                old = v.all
            } else {
                keysModified = null
                old = emptyMap<String, Any>()
            }

            val editor = v.edit()

            // parseBoolean yields true only for "true", ignoring case. With clear set, every
            // existing key counts as modified.
            val clear = java.lang.Boolean.parseBoolean(selectionArgs[1])
            if (clear) {
                if (notifyChanges && !old.isEmpty()) {
                    for (k in old.keys) {
                        keysModified?.add(k)
                    }
                }
                editor.clear()
            }

            if (values != null) {
                for ((k, v1) in values.valueSet()) {
                    // A null value, or one that is an EditorImpl, means "remove this key"; the
                    // removal counts as a change only if the key existed before.
                    if (v1 is MultiProcessSharedPreferences.EditorImpl || v1 == null) {
                        editor.remove(k)
                        if (notifyChanges && old.containsKey(k)) {
                            keysModified?.add(k)
                        }
                    } else {
                        // A put counts as a change when the key is new or its value differs by
                        // equals. For example, old {"a":1} and values {"a":1,"b":2} give ["b"].
                        if (notifyChanges && (!old.containsKey(k) || old.containsKey(k) && v1 != old[k])) {
                            keysModified?.add(k)
                        }
                    }

                    // Only these five types are written, and other values fall through without a
                    // put.
                    when (v1) {
                        is String -> { editor.putString(k, v1) }
                        is Int -> { editor.putInt(k, v1) }
                        is Long -> { editor.putLong(k, v1) }
                        is Float -> { editor.putFloat(k, v1) }
                        is Boolean -> { editor.putBoolean(k, v1) }
                    }
                }
            }

            // Without listeners keysModified is null, so the write always happens.
            if (notifyChanges && keysModified != null && keysModified.isEmpty()) {
                // No key changed, so the write is skipped
                result = true
            } else {
                when (match) {
                    8 -> {
                        // apply reports success immediately, while for commit the returned result
                        // decides whether listeners are told.
                        editor.apply()
                        result = true
                        notifyListeners(key, keysModified)
                    }
                    9 -> {
                        result = editor.commit()
                        if (result) {
                            notifyListeners(key, keysModified)
                        }
                    }
                    else -> {
                    }
                }
            }
            values?.clear()
        } else {
                LogHelper.logger.debug(TAG, "At update, This is Unknown Uri：" + uri + ", AUTHORITY = " + AUTHORITY)
        }
        // Success is reported as an affected-row count of 1, and anything else as 0.
        return if (result) 1 else 0
    }

    override fun getType(uri: Uri): String? {
        throw UnsupportedOperationException("No external call")
    }

    /**
     * A MatrixCursor that carries a Bundle: respond stores it and getExtras returns it. Calling
     * getExtras before respond throws, because the field is lateinit.
     */
    class ExtrasCursor(columnNames: Array<String>, initialCapacity: Int) :
        MatrixCursor(columnNames, initialCapacity) {
        private lateinit var extras: Bundle
        override fun getExtras(): Bundle {
            return extras
        }

        override fun respond(extras: Bundle): Bundle {
            this.extras = extras
            return extras
        }
    }

    companion object {
        private const val TAG: String = "MultiProcessSharedPreferencesProvider"
        /**
         * Assigned in onCreate; null until then.
         */
        private var AUTHORITY: String? = null
        private var AUTHORITY_URI: Uri? = null
    }
}
