package org.brivirel.storage

import android.content.Context

/**
 * The shared data of one rpk: each value is kept in that rpk's preferences together with its
 * expiry time.
 */
class StorageImpl(private val rpk: String) : IStorage {

    override fun setSharedData(context: Context, key: String, value: String, expired: Long): Int {
        if (key.isEmpty()) {
            return CODE_ERROR
        }
        val saved = context.getSharedPreferences(PREF_PREFIX + rpk, Context.MODE_PRIVATE).edit()
            .putString(key, value)
            .putLong(key + EXPIRED_SUFFIX, expired)
            .commit()
        return if (saved) CODE_SUCCESS else CODE_ERROR
    }

    companion object {
        const val CODE_SUCCESS = 0
        const val CODE_ERROR = -1
        private const val PREF_PREFIX = "instant_storage_"
        private const val EXPIRED_SUFFIX = "_expired"
    }
}
