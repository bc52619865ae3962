/*
 * Deletes a file or a whole directory tree by path, and walks a directory recursively to collect
 * every non-directory entry under it. Both are static helpers: deletion reports its outcome
 * through the returned Boolean, and the walk logs and swallows any failure.
 */
package com.oplus.ums.common.files

import com.oplus.ums.common.logger.Logger2
import java.io.File

object FileUtils {
    private val logger = Logger2.create("Common", TAG)

    private const val TAG = "[FileUtils]"



    /**
     * 删除文件
     * @param targetPath 目标路径
     * @return true-删除成功，false-删除失败
     */
    @JvmStatic
    fun deleteFiles(targetPath: String?): Boolean {
        logger.d("The deleteFiles executed. targetPath=${targetPath}")
        // A null or blank path counts as nothing to delete, so the method reports success rather
        // than failure.
        if (targetPath.isNullOrBlank()) {
            logger.debug("The path is null or blank")
            return true
        }
        val targetFile = File(targetPath)
        val result = if (targetFile.exists()) {
            if (targetFile.isFile) {
                logger.debug("Delete file")
                targetFile.delete()
            } else {
                logger.debug("Delete directory")
                // deleteRecursively removes what it can and returns false if any entry under the
                // directory could not be deleted.
                targetFile.deleteRecursively()
            }
        } else {
            logger.debug("The file does not exist")
            // A path that is already gone is treated as successfully deleted.
            true
        }

        return result
    }

    @JvmStatic
    fun getAllFiles(dirOrFile: File, fileList: ArrayList<File>) {
        try {
            if (dirOrFile.isDirectory) {
                // listFiles returns null when the directory cannot be read, and the safe call then
                // skips that directory.
                dirOrFile.listFiles()?.forEach { f ->
                    getAllFiles(f, fileList)
                }
            } else {
                // Anything that is not a directory is added, including a path that does not exist.
                fileList.add(dirOrFile)
            }
        } catch (e: Throwable) {
            // An exception stops the walk from this call down, but files already added to fileList
            // stay there.
            logger.e("getAllFiles: ${e.message}")
        }
    }
}
