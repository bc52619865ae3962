/*
 * Copies content-URI data into files, extracts ZIP archives into a directory, reads text entries
 * from ZIP files and deletes files or directory trees, logging each step. Extraction runs from
 * unzipFile through extractEntry to FileWriteUtilsKt.writeStreamToFile, and isWithinDirectory
 * checks every entry against the destination first. Most failures are caught and returned as false
 * or null. The object holds no state.
 */
package app.fileutil

import android.content.Context
import android.net.Uri
import com.oplus.ums.common.logger.LogUtils2
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

object FileUtilsKt {
    /**
     * Streams the URI's content into outputDirectoryPath/outputFileName, creating the directory if
     * needed and overwriting any existing file; true only after the whole stream is written and
     * flushed, false on a null stream, SecurityException or IOException.
     */
    @JvmStatic
    fun copyUriToFile(
        context: Context,
        inputUri: Uri,
        outputDirectoryPath: String,
        outputFileName: String
    ): Boolean {
        LogUtils2.info("FileUtils",
            buildString {
                append("enter copyFile, inputUri: ")
                append(inputUri)
                append(", outputPath: ")
                append(outputDirectoryPath)
            }
        )
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        var bos: BufferedOutputStream? = null

        return try {
            // This early return still passes through finally, which then has only null streams to
            // close.
            inputStream = context.contentResolver.openInputStream(inputUri) ?: return false
            val outputDir = File(outputDirectoryPath)
            if (!outputDir.exists()) {
                outputDir.mkdirs()
            }
            val outputFile = File(outputDirectoryPath, outputFileName)
            outputStream = FileOutputStream(outputFile)
            bos = BufferedOutputStream(outputStream)
            // Copies in 1024-byte chunks until read returns -1, so a 2500-byte source takes writes
            // of 1024, 1024 and 452 bytes.
            val buffer = ByteArray(1024)
            var bytesRead: Int
            while (inputStream.read(buffer).also { bytesRead = it } > 0) {
                bos.write(buffer, 0, bytesRead)
            }
            bos.flush()
            LogUtils2.info("FileUtils", "finished copyFile, inputUri: $inputUri, outputPath: $outputDirectoryPath")
            true
        } catch (e: SecurityException) {
                LogUtils2.error("FileUtils", "copyFile error,SecurityException info ${e.message}")
                false
        } catch (e: IOException) {
            LogUtils2.error("FileUtils", "copyFile error", e)
            false
        } finally {
            inputStream?.close()
            bos?.close()
            outputStream?.close()
        }
    }

    /**
     * Writes one entry to outputDirectoryPath plus the entry name and returns the write result. A
     * name resolving outside the directory returns false before the result log, and an IOException
     * from path resolution or writing leaves the result false.
     */
    @JvmStatic
    fun extractEntry(outputDirectoryPath: String, entry: ZipEntry, zipFile: ZipFile): Boolean {
        var result = false
        var inputStream: InputStream? = null
        try {
            val childFile = File(outputDirectoryPath, entry.name)
            if (!isWithinDirectory(outputDirectoryPath, childFile)) {
                LogUtils2.error("FileUtils", "Entry is outside of the target dir: ${entry.name}")
                return false
            }
            inputStream = zipFile.getInputStream(entry) ?: return false
            result = FileWriteUtilsKt.writeStreamToFile(childFile, inputStream)
        } catch (e2: IOException) {
            LogUtils2.error("FileUtils", "Copy failure ${e2.message}")
        } finally {
            IoUtils.closeQuietly(inputStream)
        }
        LogUtils2.info("FileUtils", "The copy result is $result")
        return result
    }

    /**
     * Canonical paths resolve '..' and symbolic links, so base '/data/out' with entry '../x' gives
     * '/data/x' and fails. The trailing separator keeps a sibling like '/data/out2' from matching,
     * and the base itself counts as inside. An empty base means the filesystem root.
     */
    @Throws(IOException::class)
    private fun isWithinDirectory(baseDirPath: String, target: File): Boolean {
        val baseDir = (if (baseDirPath.isEmpty()) File(File.separator) else File(baseDirPath)).canonicalFile
        val targetFile = target.canonicalFile
        val prefix = if (baseDir.path.endsWith(File.separator)) baseDir.path else baseDir.path + File.separator
        return targetFile == baseDir || targetFile.path.startsWith(prefix)
    }

    /**
     * Removes a file, or a directory with its contents; nothing is returned and a missing path is
     * only logged.
     */
    @JvmStatic
    fun deleteFile(file: File) {
        LogUtils2.logLazy("FileUtils") { "purgeFile " + file.absolutePath }
        if (file.exists()) {
            if (file.isFile) {
                LogUtils2.logLazy("FileUtils") { "file delete." }
                file.delete()
            } else {
                LogUtils2.logLazy("FileUtils") { "directory delete." }
                file.deleteRecursively()
            }
        } else {
            LogUtils2.logLazy("FileUtils") { "file path not find." }
        }
    }

    /**
     * Null, blank or missing paths return true, since nothing needs removing; otherwise the result
     * of delete or deleteRecursively is returned, so false means something could not be removed.
     */
    @JvmStatic
    fun deleteByPath(path: String?): Boolean {
        LogUtils2.logLazy("FileUtils") { "deleteByPath:$path" }
        return if (path.isNullOrBlank()) {
            LogUtils2.info("FileUtils", "The path is null or blank")
            true
        } else {
            val file = File(path)
            val result: Boolean
            if (file.exists()) {
                if (file.isFile) {
                    LogUtils2.logLazy("FileUtils") { "file delete." }
                    result = file.delete()
                } else {
                    LogUtils2.logLazy("FileUtils") { "directory delete." }
                    result = file.deleteRecursively()
                }
            } else {
                LogUtils2.logLazy("FileUtils") { "file path not find." }
                result = true
            }
            return result
        }
    }

    /**
     * Returns an open ZipFile the caller must close, or null when the file is missing, is a
     * directory or cannot be read as a ZIP.
     */
    @JvmStatic
    fun openZipFile(file: File): ZipFile? {
        try {
            if (!file.exists()) {
                throw IOException("File not exist.")
            }
            if (file.isDirectory) {
                throw IOException("File is a directory.")
            }
            return ZipFile(file)
        } catch (e: IOException) {
            LogUtils2.error("FileUtils", "openZipFile catch IOException: ${e.message}")
        }
        return null
    }


    @JvmStatic
    fun getZipFileByPath(path: String?): ZipFile? {
        var zipFile: ZipFile? = null
        if (!path.isNullOrBlank()) {
            try {
                zipFile = openZipFile(File(path))
            } catch (e2: IOException) {
                LogUtils2.error("FileUtils", "getZipFile by path, e=${e2.message}")
            }
        }
        return zipFile
    }

    /**
     * Returns the entry's UTF-8 text, each line ending in a newline, or null if the entry is
     * absent or reading fails; finally closes the stream, since readStream leaves it open.
     */
    @JvmStatic
    fun readZipEntryText(zipFile: ZipFile, fileName: String): String? {
        var ins: InputStream? = null
        return try {
            val entry = zipFile.getEntry(fileName)
            if (entry == null) {
                LogUtils2.warn("FileUtils", "readZipFileContent, no such file:$fileName")
                return null
            }
            ins = zipFile.getInputStream(entry)
            TextReadKt.readStream(ins!!)
        } catch (e: IOException) {
            LogUtils2.error("FileUtils", "readZipFileContent, wrong:${e.message}")
            null
        } finally {
            IoUtils.closeQuietly(ins)
        }
    }

    /**
     * Extracts every entry under destDirPath, returning true only if all succeed. A missing source
     * returns false before timing starts. An unsafe directory entry, a failed file entry or an
     * IOException deletes all of destDirPath, including content that was there before the call,
     * then returns false; finally closes the archive and logs the elapsed time.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun unzipFile(srcFile: File, destDirPath: String) : Boolean {
        LogUtils2.logLazy("FileUtils") { "unzipFile:${srcFile.absolutePath} to $destDirPath" }
        val startOpt = System.currentTimeMillis()
        if (!srcFile.exists()) {
            LogUtils2.logLazy("FileUtils") { "zip file not find: ${srcFile.absolutePath}" }
            return false
        }
        var zipFile: ZipFile? = null
        return try {
            zipFile = ZipFile(srcFile)
            val entries = zipFile.entries()
            while (entries.hasMoreElements()) {
                val entry = entries.nextElement()
                if (entry.isDirectory) {
                    val path = "$destDirPath${File.separator}${entry.name}"
                    if (!isWithinDirectory(destDirPath, File(path))) {
                        LogUtils2.error("FileUtils", "Entry is outside of the target dir: ${entry.name}")
                        deleteByPath(destDirPath)
                        return false
                    }
                    File(path).mkdirs()
                } else {
                    if (!extractEntry(destDirPath, entry, zipFile)) {
                        LogUtils2.logLazy("FileUtils") { "unzip file failure start roll back." }
                        deleteByPath(destDirPath)
                        return false
                    }
                }
            }
            true
        } catch (e: IOException) {
            LogUtils2.error("FileUtils", "unzip error from ZipUtils ${e.message}")
            deleteByPath(destDirPath)
            false
        } finally {
            IoUtils.closeQuietly(zipFile)
            LogUtils2.info("FileUtils", "The UnZip ended. cost time: ${(System.currentTimeMillis() - startOpt)} ms")
        }
    }
}
