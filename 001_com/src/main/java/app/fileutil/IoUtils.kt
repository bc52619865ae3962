package app.fileutil

import com.oplus.ums.common.logger.LogUtils2
import java.io.Closeable
import java.io.IOException

/**
 * Closes streams, readers, channels and zip files; a failure to close is logged and not thrown.
 */
object IoUtils {

    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: IOException) {
            LogUtils2.warn("IoUtils", "close fail:${e.message}")
        }
    }

    @JvmStatic
    fun close(closeable: Closeable?) = closeQuietly(closeable)

    @JvmStatic
    fun closeStream(closeable: Closeable?) = closeQuietly(closeable)
}
