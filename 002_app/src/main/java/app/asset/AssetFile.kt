package app.asset

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.InputStream

/** One file of a card's bundle; each read opens it anew, and a file that is not there reads as null. */
class AssetFile(val path: String, private val opener: () -> InputStream?) {

    fun openStream(): InputStream? = runCatching { opener() }.getOrNull()

    val bytes: ByteArray?
        get() = openStream()?.use { it.readBytes() }

    val bitmap: Bitmap?
        get() = openStream()?.use { BitmapFactory.decodeStream(it) }
}
