/*
 * Two top-level helpers. One removes a leftover engine folder from app-private storage. The other
 * creates a CardService by reflection through a class loader from CardUtils and wraps it in a
 * CardServiceDelegator.
 */
package org.brivirel.card.sdk

import android.content.Context
import android.util.Log
import com.nearme.instant.xcard.CardUtils
import org.brivirel.card.api.CardService
import org.json.JSONException
import java.io.File

fun deleteOldEngineIfNeeded(context: Context) {
    val oldDir = context.getDir("odex", Context.MODE_PRIVATE)
    // The folder is removed only if it still contains dex.zip, and a failed delete is only logged.
    if (File(oldDir, "dex.zip").exists()) {
        if (!oldDir.deleteRecursively()) {
            Log.w("CardServiceLoader", "delete $oldDir error")
        }
    }
}

@Throws(JSONException::class)
fun loadFromPlatform(context: Context): CardServiceDelegator? {
    val classLoader = CardUtils.getClassLoader(context)
    // A null loader gives null. So does any failure while loading, constructing or casting the
    // class, since all of these are caught below.
    return if (classLoader == null) {
        null
    } else {
        try {
            val serviceClass = Class.forName("org.brivirel.card.impl.CardServiceImpl",
                true, classLoader)
            val instance = serviceClass.getConstructor().newInstance() as CardService
            CardServiceDelegator(instance, null)
        } catch (e: Exception) {
            Log.w("CardServiceLoader", "Fail to create remote CardService", e)
            null
        }
    }
}
