package app.resource

import android.util.Base64
import app.asset.AssetFile
import java.io.ByteArrayInputStream
import java.io.File

/**
 * The files of one card's bundle, unpacked under [rootPath]. A path is taken relative to the root
 * unless it is absolute; a "data:...;base64," path carries its bytes itself.
 */
class AssetStore(val rootPath: String) {

    fun load(path: String): AssetFile {
        if (path.startsWith("data:")) {
            val bytes = runCatching { Base64.decode(path.substringAfter("base64,"), Base64.DEFAULT) }.getOrNull()
            return AssetFile(path) { bytes?.let { ByteArrayInputStream(it) } }
        }
        val file = if (path.startsWith("/")) File(path) else File(rootPath, path.removePrefix("./"))
        return AssetFile(path) { if (file.isFile) file.inputStream() else null }
    }
}
