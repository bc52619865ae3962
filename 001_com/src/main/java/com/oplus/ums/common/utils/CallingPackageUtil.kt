package com.oplus.ums.common.utils

import android.content.Context
import android.os.Binder
import android.os.Bundle

/** Who is calling into one of the app's providers, for its logs. */
object CallingPackageUtil {

    /**
     * The packages of the calling uid, joined by commas; "" without a context or when the uid has
     * no package. The extras of the call are not read.
     */
    @JvmStatic
    fun getCallingPackage(context: Context?, extras: Bundle?): String =
        context?.packageManager?.getPackagesForUid(Binder.getCallingUid())?.joinToString(",") ?: ""
}
