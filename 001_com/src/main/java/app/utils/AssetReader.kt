package app.utils

import android.content.Context

object AssetReader {

    fun Context.readAssetText(fileName: String): String {
        return resources.assets.open(fileName).bufferedReader().use { it.readText() }
    }

}
