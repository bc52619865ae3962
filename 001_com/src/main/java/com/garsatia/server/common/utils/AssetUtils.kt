package com.garsatia.server.common.utils

import app.utils.AssetReader
import com.oplus.ums.common.logger.LogUtils2
import context.AppContextHolder

/** Reads the app's bundled assets. */
object AssetUtils {
    /** The asset's text, or null where it is not bundled or can't be read. */
    @JvmStatic
    fun readAssetFile(fileName: String): String? =
        runCatching { AssetReader.readAssetText(AppContextHolder.getApplication(), fileName) }
            .onFailure { LogUtils2.warn("AssetUtils", "readAssetFile $fileName error:$it") }
            .getOrNull()
}
