/*
 * A process-wide singleton, created by a nested object on first access, that keeps IStorage
 * instances keyed by name.
 */
package org.brivirel.storage

import androidx.annotation.Keep

class StorageFactory {

    object StorageHolder {
        val sharedFactory = StorageFactory()
    }

    val storages: HashMap<String, IStorage> = HashMap()

    @Keep
    companion object {
        fun getInstance(): StorageFactory {
            return StorageHolder.sharedFactory
        }
    }
}
