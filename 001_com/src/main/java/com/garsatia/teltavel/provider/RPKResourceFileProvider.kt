/*
 * Extends the support FileProvider and logs creation and each file open, with URI, mode and
 * calling package. In every case it then delegates to the superclass and returns its result
 * unchanged.
 */
package com.garsatia.teltavel.provider

import android.net.Uri
import android.os.ParcelFileDescriptor
import androidx.core.content.FileProvider
import app.log.AppLogger

class RPKResourceFileProvider : FileProvider() {
    companion object {
        private const val TAG = "CardResourceFileProvider"
    }

    override fun onCreate(): Boolean {
        AppLogger.i(TAG) { "onCreate" }
        return super.onCreate()
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        AppLogger.i(TAG) { "openFile:$uri, mode:$mode, caller:$callingPackage" }
        return super.openFile(uri, mode)
    }
}
