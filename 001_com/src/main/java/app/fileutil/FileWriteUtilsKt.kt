/*
 * Writes an input stream into a file after preparing it: an existing file is deleted and
 * recreated, and a missing one first gets its parent directories.
 */
package app.fileutil

import com.oplus.ums.common.logger.LogUtils2
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

object FileWriteUtilsKt {
    /**
     * Returns false if the file cannot be created, including when createNewFile throws anything,
     * or if copying fails; input is not closed here.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun writeStreamToFile(file: File, input: InputStream): Boolean {
        val isCreateSuccess = if (file.isDirectory) file.mkdirs() else {
            if (file.exists()) {
                file.delete()
            } else {
                file.parentFile?.mkdirs()
            }
            var createNewFile: Boolean
            try {
                createNewFile = file.createNewFile()
            } catch (e: Throwable) {
                createNewFile = false
            }
            createNewFile
        }
        if (!isCreateSuccess) {
            return false
        }
        var fos: FileOutputStream? = null
        return try {
            fos = FileOutputStream(file, false)
            input.copyTo(fos)
            true
        } catch (e: IOException) {
            LogUtils2.error("FileWriteUtils", "write input to file failed:${e.message}")
            false
        } finally {
            fos?.close()
        }

    }
}
