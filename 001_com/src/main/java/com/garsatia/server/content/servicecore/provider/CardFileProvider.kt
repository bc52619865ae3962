/*
 * A FileProvider that adds debug logging: it logs creation, and logs each openFile call with its
 * URI, mode and calling package before handing the work to FileProvider.
 */
package com.garsatia.server.content.servicecore.provider

import android.net.Uri
import android.os.ParcelFileDescriptor
import androidx.core.content.FileProvider
import com.oplus.ums.common.logger.LogUtils2

class CardFileProvider  : FileProvider() {
    companion object {
        private const val TAG = "CardFileProvider"
    }

    override fun onCreate(): Boolean {
        LogUtils2.debug(TAG, "onCreate")
        return super.onCreate()
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        LogUtils2.debug(TAG, "openFile:$uri, mode:$mode, caller:${callingPackage}")
        return super.openFile(uri, mode)
    }
}
