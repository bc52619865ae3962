/*
 * Copies a content Uri into a file and unpacks zip archives into a folder. When either fails, it
 * deletes the output directory unless that directory is the one the given UpkEntity already
 * records. safelyCopyFile and extractZipFile are the guarded entry points: they call copyFile or
 * unzipFile, then deleteFileIfNotMatch on failure. isTooManyUpk checks storage limits by entity
 * count and by the size of the upk folder under the app files directory. The object holds only
 * constants, so calls share no state and need no order.
 */
package com.garsatia.server.content.utils

import android.content.Context
import android.net.Uri
import com.garsatia.server.content.sdk.StaticSdk as ContentSdk
import com.garsatia.server.content.upkmanage.entity.UpkEntity
import app.card.Logger2 as Logger
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

object UpkFileUtils {
    @JvmStatic
    fun safelyCopyFile(
        context: Context,
        uri: Uri?,
        outputDirectoryPath: String,
        outputFileName: String,
        upkEntity: UpkEntity?
    ): Boolean {
        TraceReporter.reportInfo(
            "tranceNode_A_6000", TraceNodeKey.KEY_TRACE_NODE_INFO_6_050.code
        )
        var copyStatus = false
        // A null Uri returns false before anything is written, so nothing is deleted either.
        if (uri == null) {
            Logger.debug(UPK_UTILS_TAG, "safelyCopyFile, copyUri is null, return")
            TraceReporter.reportError(
                "tranceNode_A_6000",
                TraceNodeKey.KEY_TRACE_NODE_ERROR_6_501.code,
                "safelyCopyFile, copyUri is null"
            )
            return copyStatus
        }
        // copyFile catches its own exceptions and reports failure only through its false result.
        val result = copyFile(context, uri, outputDirectoryPath, outputFileName)
        Logger.info(UPK_UTILS_TAG, "copyFile result:$result")
        return if (!result) {
            Logger.warn(UPK_UTILS_TAG, "copy failed, delete upk file")
            // The whole output directory is passed, so a partial copy goes away unless the entity
            // already owns that directory.
            deleteFileIfNotMatch(upkEntity, outputDirectoryPath)
            copyStatus
        } else true
    }

    @JvmStatic
    fun copyFile(
        context: Context,
        inputUri: Uri,
        outputDirectoryPath: String,
        outputFileName: String
    ): Boolean {
        TraceReporter.reportInfo(
            "tranceNode_A_6000", TraceNodeKey.KEY_TRACE_NODE_INFO_6_051.code
        )
        Logger.debug(UPK_UTILS_TAG, "enter copyFile, inputUri: $inputUri, outputPath: $outputDirectoryPath")

        val copyStatus = false
        var inputStream: InputStream? = null
        var fos: FileOutputStream? = null
        var bos: BufferedOutputStream? = null
        try {
            // A null stream ends the copy with false before any directory or file is created; the
            // finally block still runs.
            inputStream = context.contentResolver.openInputStream(inputUri)
            if(inputStream == null) {
                return copyStatus
            }

            val file = File(outputDirectoryPath)
            if (!file.exists()) {
                // The mkdirs result is not checked; if the directory is still missing, the
                // FileOutputStream below throws and the IOException branch returns false.
                file.mkdirs()
            }
            val outputFile: File = File(outputDirectoryPath, outputFileName)
            // An existing file with this name is truncated and overwritten.
            fos = FileOutputStream(outputFile)
            bos = BufferedOutputStream(fos)

            val buffer = ByteArray(1024)
            var len: Int
            // With a 1024-byte buffer, a 2500-byte source is written as 1024, 1024 and 452 bytes;
            // read returns -1 at end of stream, which ends the loop.
            while ((inputStream.read(buffer).also { len = it }) > 0) {
                bos.write(buffer, 0, len)
            }
            // Flushing before returning true moves the buffered bytes into the file, since the
            // closes in finally discard any failure.
            bos.flush()
            Logger.debug(UPK_UTILS_TAG, "finished copyFile, inputUri: $inputUri, outputPath: $outputDirectoryPath")
            return true
        } catch (e: SecurityException) {
            Logger.warn(UPK_UTILS_TAG, "copyFile error,SecurityException info " + e.message)
            TraceReporter.reportError(
                "tranceNode_A_6000", TraceNodeKey.KEY_TRACE_NODE_ERROR_6_502.code, "copyFile error,SecurityException info " + e.message
            )
            // 处理捕获到的 SecurityException 异常
        } catch (ioException: IOException) {
            Logger.error(UPK_UTILS_TAG, "copyFile error", ioException)
            TraceReporter.reportError(
                "tranceNode_A_6000", TraceNodeKey.KEY_TRACE_NODE_ERROR_6_503.code, "copyFile error: " + ioException.message
            )
        } catch (exception: Exception) {
            Logger.error(UPK_UTILS_TAG, "copyFile error", exception)
            TraceReporter.reportError(
                "tranceNode_A_6000", TraceNodeKey.KEY_TRACE_NODE_ERROR_6_503.code, "copyFile error: " + exception.message
            )
        } finally {
            // The buffered stream is closed before the file it wraps; data is already flushed on
            // success, and a close failure here is ignored.
            runCatching { inputStream?.close() }
            runCatching { bos?.close() }
            runCatching { fos?.close() }
        }
        // Every catch branch falls through to here, returning false and leaving any partial file
        // for the caller to clean up.
        return copyStatus
    }

    @JvmStatic
    fun extractZipFile(
        sZipPathFile: String,
        destPath: String,
        outputFileName: String?,
        context: Context,
        upkEntity: UpkEntity?
    ): ArrayList<String>? {
        val allFileName = unzipFile(sZipPathFile, destPath)
        // Null means extraction failed; entries written before the failure stay on disk unless the
        // directory is deleted here.
        if (allFileName == null) {
            deleteFileIfNotMatch(upkEntity, destPath)
        }
        return allFileName
    }

    @JvmStatic
    fun unzipFile(sZipPathFile: String, destPath: String): ArrayList<String>? {
        Logger.debug(UPK_UTILS_TAG, "extract enter")

        // Holds absolute paths of file entries only; directory entries are created but not listed.
        val allFileName = ArrayList<String>()
        var inputStream: FileInputStream? = null
        var zipInputStream: ZipInputStream? = null

        try {
            inputStream = FileInputStream(sZipPathFile)
            zipInputStream = ZipInputStream(inputStream)

            val buffer = ByteArray(256)
            var zipEntry: ZipEntry? = zipInputStream.nextEntry
            while (zipEntry != null) {
                val sEntryFileName = zipEntry.name
                val sFile = File("$destPath/$sEntryFileName")
                // Reject entries that would be written outside of the destination directory
                if (!sFile.canonicalPath.startsWith(File(destPath).canonicalPath + File.separator)) {
                    // For destPath /data/x, an entry named ../y.txt resolves to /data/y.txt, which
                    // lacks the /data/x/ prefix, so the whole extraction returns null.
                    throw IOException("Entry is outside of the target dir: $sEntryFileName")
                }
                // parentFile is never null here, because the path always has destPath before the
                // entry name.
                val sFileDir = File(sFile.parentFile.path)

                if (zipEntry.isDirectory) {
                    if (!sFile.exists()) {
                        sFile.mkdirs()
                    }
                    zipInputStream.closeEntry()
                } else {
                    if (!sFileDir.exists()) {
                        sFileDir.mkdirs()
                    }
                    val fileName = sFile.absolutePath
                    val fileOutputStream = FileOutputStream(sFile)
                    try {
                        // The path is listed before its bytes are written; if a write then fails,
                        // the list is discarded anyway because the catch returns null.
                        allFileName.add(fileName)
                        var outputLength: Int
                        // ZipInputStream.read returns -1 at the end of the current entry, not of
                        // the whole archive.
                        while ((zipInputStream.read(buffer).also { outputLength = it }) != -1) {
                            fileOutputStream.write(buffer, 0, outputLength)
                        }
                        zipInputStream.closeEntry()
                    } finally {
                        fileOutputStream.close()
                    }
                }

                Logger.debug(UPK_UTILS_TAG, "file path:$sFileDir")
                zipEntry = zipInputStream.nextEntry
            }

            Logger.debug(UPK_UTILS_TAG,
                "extract exit, allFileName size: " + allFileName.size + ", info:" + allFileName
            )

        } catch (e: Exception) {
            Logger.error(UPK_UTILS_TAG, "Extract error:", e)
            // Any failure, including the escape check, discards the list, even when earlier
            // entries were fully extracted.
            return null
        } finally {
            inputStream?.close()
            zipInputStream?.close()
        }

        return allFileName
    }

    @JvmStatic
    fun isTooManyUpk(upkEntities: List<UpkEntity>?): Boolean {
        if (upkEntities == null) {
            // A null list counts as not too many, without checking the folder size.
            return false
        }

        Logger.debug(UPK_UTILS_TAG, "isTooManyUpk, upkEntities size: " + upkEntities.size)
        // Sixty or more entities count as too many whatever the disk usage.
        if (upkEntities.size >= UPK_TOTAL_SIZE) {
            return true
        }

        val directory = File(ContentSdk.getContext().filesDir.toString() + File.separator + UPK_DIRECTORY)
        val size = DeviceCheck.getFolderSize(directory)
        Logger.debug(UPK_UTILS_TAG, "isTooManyUpk, dir size: $size")
        // The limit is 150 × 1024 × 1024 = 157,286,400; a size equal to it already counts as too
        // many.
        return size >= (1024 * 1024 * 150)
    }

    @JvmStatic
    fun deleteFileIfNotMatch(upkEntity: UpkEntity?, outPath: String) {
        Logger.debug(UPK_UTILS_TAG, "call isNeedDeleteFile(), upk info:$upkEntity")
        // Plain string equality: an entity recording /files/upk/a keeps /files/upk/a, but
        // /files/upk/b is deleted, as is any path when the entity is null.
        if (upkEntity == null || upkEntity.getFilesDirectoryPath() != outPath) {
            Logger.debug(UPK_UTILS_TAG,
                "need delete file，serviceId:" + upkEntity?.getServiceId() + ",local path:" + upkEntity?.getFilesDirectoryPath() + ", remote path:" + outPath
            )
            DeviceCheck.deleteFile(outPath)
        }
    }

    /**
     * Public, so callers can read the same entity-count limit.
     */
    const val UPK_TOTAL_SIZE = 60
    private const val UPK_DIRECTORY = "upk"
    private const val UPK_UTILS_TAG = "UpkUtils"
}
