package com.garsatia.server.common.utils

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import com.oplus.ums.common.logger.LogUtils2
import java.io.File

/** The content uri of one of the app's files, through the file provider of the given authority. */
object FileUriHelper {
    /** Null when the provider does not share the file's folder. */
    @JvmStatic
    fun getUriForFile(context: Context, authority: String, file: File): Uri? = try {
        FileProvider.getUriForFile(context, authority, file)
    } catch (e: IllegalArgumentException) {
        LogUtils2.error("FileUriHelper", "getUriForFile: ${e.message}")
        null
    }
}
