/*
 * Copies a stream into a file, first replacing any existing file with a new empty one and creating
 * missing parent directories.
 */
package fileutils

import com.oplus.ums.common.logger.LogUtils2
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

object FileWriteUtils {
    private const val TAG = "FileWriteUtils"

    @JvmStatic
    @Throws(IOException::class)
    fun writeToFile(file: File, input: InputStream) {
        // For an existing directory, mkdirs returns false, so nothing is written; any failure to
        // create the file also returns silently, without throwing.
        val isCreated = if (file.isDirectory) {
            file.mkdirs()
        } else {
            // an existing file is replaced by a fresh empty one
            if (file.exists()) {
                file.delete()
            } else {
                file.parentFile?.mkdirs()
            }
            runCatching { file.createNewFile() }.getOrDefault(false)
        }
        if (!isCreated) {
            return
        }
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(file, false)
            input.copyTo(fos)
        } catch (e: IOException) {
            LogUtils2.warn(TAG, "write input to file failed:${e.message}")
            // Copy errors are logged and rethrown to the caller, and the stream is still closed in
            // finally.
            throw e
        } finally {
            fos?.close()
        }
    }
}
