/*
 * Keeps preferences only in memory: one HashMap, owned by the single inner editor, holds every
 * value. Each put writes straight into that map under the editor's lock, with no commit step, so
 * readers see it at once. Each typed getter reads the same map and falls back to the caller's
 * default when the key is missing or the stored value has another type.
 */
package com.oplus.nearx.track.internal.storage.sp

import android.content.SharedPreferences

class MemorySharedPreferences : SharedPreferences {

    /**
     * A missing key yields null, and casting null to Boolean throws. A value of another type also
     * throws, for example an Int 1 stored under the key. Both are caught, so defValue is returned.
     */
    override fun getBoolean(key: String?, defValue: Boolean): Boolean {
        var result = defValue
        try {
            // This read locks on the editor, which is the same monitor that every put method
            // holds.
            result = synchronized(editor) { editor.values[key] } as Boolean
        } catch (e: Exception) {
            //ignore
        }
        return result
    }

    override fun contains(key: String?): Boolean {
        // This returns true even for a key stored with a null value, such as putString(k, null),
        // while getString still returns the default for that key.
        return editor.values.containsKey(key)
    }

    override fun edit(): SharedPreferences.Editor {
        // Every caller gets the same editor, so all writes land in the same map.
        return editor
    }

    /**
     * Returns the live backing map, not a copy. Removed keys no longer appear here.
     */
    override fun getAll(): Map<String, *> {
        return editor.values
    }

    override fun getFloat(key: String?, defValue: Float): Float {
        var result = defValue
        try {
            // No numeric conversion is done: after putInt("k", 1), getFloat("k", 0f) fails the
            // cast and returns 0f.
            result = editor.values[key] as Float
        } catch (e: Exception) {
            //ignore
        }
        return result
    }

    override fun getInt(key: String?, defValue: Int): Int {
        var result = defValue
        try {
            result = editor.values[key] as Int
        } catch (e: Exception) {
            //ignore
        }
        return result
    }

    override fun getLong(key: String?, defValue: Long): Long {
        var result = defValue
        try {
            result = editor.values[key] as Long
        } catch (e: Exception) {
            //ignore
        }
        return result
    }

    override fun getString(key: String?, defValue: String?): String? {
        var result = defValue
        try {
            // Both a stored null and a non-String value make the cast throw, so defValue comes
            // back.
            result = editor.values[key] as String
        } catch (e: Exception) {
            //ignore
        }
        return result
    }

    override fun getStringSet(key: String?, defValues: MutableSet<String>?): MutableSet<String> {
        return mutableSetOf()
    }

    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {

    }

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {

    }

    @JvmField
    val editor = MemoryEditor()

    inner class MemoryEditor : SharedPreferences.Editor {

        @JvmField
        val values = HashMap<String, Any?>()

        override fun putBoolean(key: String, value: Boolean): SharedPreferences.Editor {
            // The lock is the editor itself, which matches getBoolean's synchronized(editor).
            synchronized(this) {
                values[key] = value
                return this
            }
        }

        override fun putFloat(key: String, value: Float): SharedPreferences.Editor {
            synchronized(this) {
                values[key] = value
                return this
            }
        }

        override fun putInt(key: String, value: Int): SharedPreferences.Editor {
            synchronized(this) {
                values[key] = value
                return this
            }
        }

        override fun putLong(key: String, value: Long): SharedPreferences.Editor {
            synchronized(this) {
                values[key] = value
                return this
            }
        }

        override fun putString(key: String, value: String?): SharedPreferences.Editor {
            synchronized(this) {
                values[key] = value
                return this
            }
        }

        override fun putStringSet(key: String, values: MutableSet<String>?): SharedPreferences.Editor {
            return this
        }

        override fun remove(key: String): SharedPreferences.Editor {
            // Removal holds the same lock as the put methods.
            synchronized(this) {
                // Removal deletes the entry, so contains() returns false and typed getters fall
                // back to their defaults.
                values.remove(key)
                return this
            }
        }

        override fun clear(): SharedPreferences.Editor {
            return this
        }

        override fun commit(): Boolean {
            return false
        }

        override fun apply() {}
    }
}
