package com.garsatia.server.content.utils

import android.content.Context
import android.net.Uri
import app.card.Logger2
import app.fileutil.FileUtilsKt
import com.garsatia.server.content.upkmanage.entity.UpkEntity
import java.io.File

/** The upk install's file steps. Written from its callers. */
object UpkUtils {
    private const val TAG = "UpkUtils"

    /**
     * Copies the upk at [uri] to [outputPath]/[outputFileName]; a failed copy is removed unless
     * it is the directory that the installed row [localData] uses.
     */
    fun safeCopyFile(context: Context, uri: Uri?, outputPath: String, outputFileName: String, localData: UpkEntity?): Boolean {
        if (uri == null) {
            Logger2.warn(TAG, "safeCopyFile, uri is null")
            return false
        }
        val copied = runCatching { FileUtilsKt.copyUriToFile(context, uri, outputPath, outputFileName) }
            .onFailure { Logger2.error(TAG, "safeCopyFile error:${it.message}") }
            .getOrDefault(false)
        if (!copied) deleteFileIfNeeded(localData, outputPath)
        return copied
    }

    /** Deletes [outputPath] unless the installed row [localData] keeps its files there. */
    fun deleteFileIfNeeded(localData: UpkEntity?, outputPath: String) {
        if (localData?.filesDirectoryPath == outputPath) {
            Logger2.info(TAG, "deleteFileIfNeeded, $outputPath is in use, keep it")
            return
        }
        File(outputPath).deleteRecursively()
    }
}
