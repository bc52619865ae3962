// Stand-in for the host's seedling support SDK file-share helper, which can't be had: it hands a file of the app to a
// host as a content URI of the app's FileProvider under the given authority (androidx FileProvider).
package com.oplus.pantanal.seedling.file

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

object FileShareHelper {

    /** The content URI of the file; null when the provider's paths do not cover it. */
    @JvmStatic
    fun getShareFileUriByAuthority(path: String, context: Context, authority: String): Uri? =
        runCatching { FileProvider.getUriForFile(context, authority, File(path)) }.getOrNull()
}
