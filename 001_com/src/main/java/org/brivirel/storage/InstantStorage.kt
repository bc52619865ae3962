package org.brivirel.storage

import androidx.annotation.Keep

class InstantStorage {

    @Keep
    companion object {
        const val TAG = "InstantStorage"

        // Returns the cached storage for the rpk, creating it on first use
        fun getStorage(rpk: String): IStorage? {
            // The map is a plain HashMap with no locking, so concurrent first calls for one rpk
            // may each build a StorageImpl.
            val factory = StorageFactory.getInstance()
            // A present key with a null value is also replaced.
            if (!factory.storages.containsKey(rpk) || factory.storages[rpk] == null) {
                factory.storages[rpk] = StorageImpl(rpk)
            }
            return factory.storages[rpk]
        }
    }
}
