// Written from its callers: part of the bundled quick-app card client that the tree lacks.
package com.nearme.instant.xcard

import android.content.Context
import android.content.pm.PackageManager
import org.brivirel.card.sdk.utils.CardConfigHelper

object CardUtils {
    /** The class loader of the quick-app platform app; null when it is not installed. */
    @JvmStatic
    fun getClassLoader(context: Context): ClassLoader? = try {
        context.createPackageContext(
            CardConfigHelper.getPlatform(context), Context.CONTEXT_INCLUDE_CODE or Context.CONTEXT_IGNORE_SECURITY
        ).classLoader
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
}
