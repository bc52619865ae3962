/*
 * FileProvider subclass that only adds logging: creation and each openFile call are logged,
 * openFile with its uri, mode and calling package, and both delegate straight to the base
 * implementation.
 */
package com.garsatia.server.content.servicecore.provider

import android.net.Uri
import android.os.ParcelFileDescriptor
import androidx.core.content.FileProvider
import com.oplus.ums.common.logger.LogUtils2 as LogUtils

class UpkFileProvider : FileProvider() {
    override fun onCreate(): Boolean {
        LogUtils.info(TAG,"onCreate")
        return super.onCreate()
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        LogUtils.info(TAG,"openFile:$uri, mode:$mode, caller:${callingPackage}")
        return super.openFile(uri, mode)
    }

    companion object {
        private const val TAG = "UpkFileProvider"
    }
}
