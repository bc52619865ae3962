/*
 * Reads a whole text file from the app's assets into one string.
 */
package app.utils

import android.content.Context

object AssetReader {

    @JvmStatic
    fun readAssetText(context: Context, fileName: String): String {
        // Here use closes the reader after reading, even when reading throws.
        return context.resources.assets.open(fileName).bufferedReader().use { it.readText() }
    }

}
