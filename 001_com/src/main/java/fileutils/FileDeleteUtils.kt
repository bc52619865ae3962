/*
 * Helpers for opening a zip archive and removing a path from disk; both report failure through
 * their return value (null or false) and a log line instead of throwing.
 */
package fileutils

import com.oplus.ums.common.logger.LogUtils2
import java.io.File
import java.io.IOException
import java.util.zip.ZipFile

object FileDeleteUtils {

    @JvmStatic
    fun openZipFile(file: File): ZipFile? {
        try {
            // The existence and directory checks throw IOException so they share the catch below
            // with a corrupt or unreadable archive, and all of these yield null.
            if (!file.exists()) {
                throw IOException("File not exist.")
            }
            if (file.isDirectory) {
                throw IOException("File is a directory.")
            }
            return ZipFile(file)
        } catch (e: IOException) {
            LogUtils2.i("openZipFile catch IOException: ${e.message}")
            return null
        }
    }

    @JvmStatic
    fun deleteFile(path: String?): Boolean {
        // A null or blank path counts as nothing to delete and reports success.
        if (path.isNullOrBlank()) {
            LogUtils2.i("The path is null or blank")
            return true
        }
        var result = true
        val file = File(path)
        // A path that does not exist leaves result true; a directory is removed with its contents,
        // and false means some entry could not be deleted.
        if (file.exists()) {
            if (file.isFile) {
                LogUtils2.i("Delete file: $path")
                result = file.delete()
            } else {
                LogUtils2.i("Delete directory: $path")
                result = file.deleteRecursively()
            }
        }
        return result
    }
}
