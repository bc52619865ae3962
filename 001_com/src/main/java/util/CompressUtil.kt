package util

import java.io.ByteArrayInputStream
import java.util.zip.GZIPInputStream

/**
 * Reads the data that the card service compressed with gzip; data that is not gzip (the card
 * service sends it as it is when compressing fails) is returned unchanged.
 */
object CompressUtil {
    fun decompress(data: ByteArray): ByteArray {
        val isGzip = data.size >= 2 && data[0] == 0x1f.toByte() && data[1] == 0x8b.toByte()
        return if (isGzip) GZIPInputStream(ByteArrayInputStream(data)).use { it.readBytes() } else data
    }
}
