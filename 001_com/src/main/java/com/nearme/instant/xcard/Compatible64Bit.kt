// Written from its callers: part of the bundled quick-app card client that the tree lacks.
package com.nearme.instant.xcard

import android.content.Context

object Compatible64Bit {
    /** The app's native library directory, whose ABI the engine's libraries must match. */
    @JvmStatic
    fun getNativeLibraryDir(context: Context): String = context.applicationInfo.nativeLibraryDir ?: ""
}
