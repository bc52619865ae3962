/*
 * Forwards each SharedPreferences call to a provider in the app's own package: a read is a query
 * on "<name>/<method>" whose answer sits in the cursor's extras under "value", and a write is an
 * update carrying the editor's ContentValues. The first registered listener also installs a
 * broadcast receiver, filtered on this class name plus the preference name, which passes each
 * changed key to every listener. Provider failures are swallowed, so a read falls back to its
 * default and a write reports false.
 */
package com.oplus.nearx.track.internal.storage.sp

import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle

/**
 * A SharedPreferences whose file lives in the process of MultiProcessSharedPreferencesProvider:
 * every read and write goes through that provider (selectionArgs: mode, key, default), and
 * changes come back as broadcasts to the registered listeners.
 */
class MultiProcessSharedPreferences(private val context: Context, private val name: String) : SharedPreferences {
    /**
     * Each call appends "<name>/<method>" to this base, so the provider learns both the preference
     * file and the operation from the path.
     */
    private val authorityUri = Uri.parse("content://${context.packageName}.Track.MultiProcessSharedPreferencesProvider")
    /**
     * Its own monitor also guards receiver. Being a set, registering one listener twice stores it
     * once, so a single unregister removes it.
     */
    private val listeners = LinkedHashSet<SharedPreferences.OnSharedPreferenceChangeListener>()
    /**
     * Non-null exactly while at least one listener is registered.
     */
    private var receiver: BroadcastReceiver? = null

    /**
     * Null when the provider is missing, the cursor is null or anything throws, and every getter
     * reads null as "use the default". The default travels as text: getInt(k, 7) sends "7", and a
     * null key or default is sent as an empty string.
     */
    private fun query(path: String, key: String?, defValue: Any?): Bundle? = runCatching {
        context.contentResolver.query(
            Uri.withAppendedPath(authorityUri, "$name/$path"), null, null,
            arrayOf(Context.MODE_PRIVATE.toString(), key ?: "", defValue?.toString() ?: ""), null
        )?.use { it.extras }
    }.getOrNull()

    /**
     * The provider must answer with a Serializable Map under "value"; anything else, including a
     * failed query, gives an empty map.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getAll(): Map<String, *> = (query("getAll", null, null)?.getSerializable("value") as? Map<String, *>) ?: emptyMap<String, Any>()

    /**
     * Two fallbacks apply: the Bundle's default when "value" is absent, and defValue when the
     * query itself fails.
     */
    override fun getString(key: String?, defValue: String?): String? =
        query("getString", key, defValue)?.getString("value", defValue) ?: defValue

    override fun getStringSet(key: String?, defValues: MutableSet<String>?): MutableSet<String>? = defValues

    override fun getInt(key: String?, defValue: Int): Int = query("getInt", key, defValue)?.getInt("value", defValue) ?: defValue

    override fun getLong(key: String?, defValue: Long): Long = query("getLong", key, defValue)?.getLong("value", defValue) ?: defValue

    override fun getFloat(key: String?, defValue: Float): Float =
        query("getFloat", key, defValue)?.getFloat("value", defValue) ?: defValue

    override fun getBoolean(key: String?, defValue: Boolean): Boolean =
        query("getBoolean", key, defValue)?.getBoolean("value", defValue) ?: defValue

    /**
     * With no "value" in the answer or a failed query, this gives false.
     */
    override fun contains(key: String?): Boolean = query("contains", key, null)?.getBoolean("value") ?: false

    /**
     * Each call starts an empty editor, and nothing reaches the provider until commit or apply.
     */
    override fun edit(): SharedPreferences.Editor = EditorImpl()

    /**
     * Only the first listener installs the receiver and tells the provider to start broadcasting;
     * later listeners just join the set.
     */
    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        synchronized(listeners) {
            if (listeners.add(listener) && receiver == null) {
                receiver = object : BroadcastReceiver() {
                    override fun onReceive(context: Context, intent: Intent) {
                        // The changed keys arrive as a string list under "value"; an intent
                        // without that list is ignored.
                        val keys = intent.getStringArrayListExtra("value") ?: return
                        // Listeners are called on a copy, so one may register or unregister from
                        // inside its callback without disturbing this loop.
                        val current = synchronized(listeners) { listeners.toList() }
                        // Listeners run in registration order, once per key: two keys and three
                        // listeners make six calls.
                        keys.forEach { key -> current.forEach { it.onSharedPreferenceChanged(this@MultiProcessSharedPreferences, key) } }
                    }
                }
                val filter = IntentFilter(MultiProcessSharedPreferences::class.java.name + "_" + name)
                // RECEIVER_NOT_EXPORTED exists only from API 33 and keeps other apps' broadcasts
                // out.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
                } else {
                    context.registerReceiver(receiver, filter)
                }
                // The receiver is registered before the provider is told, so a change broadcast
                // right after this call is not missed.
                query("registerOnSharedPreferenceChangeListener", null, null)
            }
        }
    }

    /**
     * Only removing the last listener tears things down: the receiver is unregistered with errors
     * ignored, and the provider is told to stop.
     */
    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        synchronized(listeners) {
            if (listeners.remove(listener) && listeners.isEmpty()) {
                receiver?.let { runCatching { context.unregisterReceiver(it) } }
                receiver = null
                query("unregisterOnSharedPreferenceChangeListener", null, null)
            }
        }
    }

    /**
     * Collects the changes; a removed key is sent as null.
     */
    inner class EditorImpl : SharedPreferences.Editor {
        /**
         * A later put of the same key replaces an earlier put or removal, since ContentValues
         * keeps one value per key.
         */
        private val values = ContentValues()
        /**
         * Sent to the provider as the second selection argument, e.g. "true" once clear() was
         * called.
         */
        private var clear = false

        override fun putString(key: String?, value: String?) = apply { values.put(key, value) }

        override fun putStringSet(key: String?, values: MutableSet<String>?) = this

        override fun putInt(key: String?, value: Int) = apply { values.put(key, value) }

        override fun putLong(key: String?, value: Long) = apply { values.put(key, value) }

        override fun putFloat(key: String?, value: Float) = apply { values.put(key, value) }

        override fun putBoolean(key: String?, value: Boolean) = apply { values.put(key, value) }

        override fun remove(key: String?) = apply { values.putNull(key) }

        override fun clear() = apply { clear = true }

        /**
         * True only when the provider reports at least one updated row; a failure gives false. The
         * editor is not reset, so a second commit resends the same values.
         */
        private fun update(path: String): Boolean = runCatching {
            context.contentResolver.update(
                Uri.withAppendedPath(authorityUri, "$name/$path"), values, null,
                arrayOf(Context.MODE_PRIVATE.toString(), clear.toString())
            ) > 0
        }.getOrDefault(false)

        override fun commit(): Boolean = update("commit")

        /**
         * Runs synchronously on the caller's thread like commit; only the path differs, and the
         * result is dropped.
         */
        override fun apply() {
            update("apply")
        }
    }
}
