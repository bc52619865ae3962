/*
 * Declares one operation: storing a string under a key, with an expiry.
 */
package org.brivirel.storage

import android.content.Context

interface IStorage {
    fun setSharedData(context: Context, key: String, value: String, expired: Long): Int
}
