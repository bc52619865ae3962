/*
 * Picks which advice-settings provider and package to talk to from two flags: whether
 * CombineVersionHelper reports a combine version, and whether both host apps declare "ums" in
 * their "advice_host" metadata. The authority, package and URI getters all share this three-way
 * choice, so a change to one branch should be mirrored in the others. Outside the combine version
 * the metadata is never read, because the host check sits inside the combine branch.
 */
package com.oplus.ums.common.switches

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import androidx.window.embedding.ErrorLogHelper
import kotlin.jvm.JvmStatic

object AdviceUtils {
    @JvmStatic
    fun getAdviceSettingsAuthority(context: Context): String {
        return if (CombineVersionHelper.isCombineVersion()) {
            if (isUmsAdviceHost(context))
                "com.oplus.advice.settings.combine.external.ums"
            else
                "com.oplus.advice.settings.combine.external.pas"
        } else {
            "com.oplus.advice.settings"
        }
    }

    @JvmStatic
    fun getAdvicePackage(context: Context): String {
        return if (CombineVersionHelper.isCombineVersion()) {
            if (isUmsAdviceHost(context)) "com.oplus.garsatia.ums" else "com.coloros.sceneservice"
        } else {
            "com.coloros.assistantscreen"
        }
    }

    @JvmStatic
    fun getAdviceSettingsUri(context: Context): Uri {
        return Uri.parse(
            if (CombineVersionHelper.isCombineVersion()) {
                if (isUmsAdviceHost(context)) {
                    "content://com.oplus.advice.settings.combine.external.ums"
                } else {
                    "content://com.oplus.advice.settings.combine.external.pas"
                }
            } else {
                "content://com.oplus.advice.settings"
            })
    }

    @JvmStatic
    fun isUmsAdviceHost(context: Context): Boolean {
        val adviceHostSceneService = getMetaDataFromApp(context, "com.coloros.sceneservice")
        val adviceHostPrivateService = getMetaDataFromApp(context, "com.oplus.garsatia.ums")
        // Both packages must report "ums". If either is absent, has no metadata or reports another
        // value, the result is false and the getters take the non-ums branch.
        return adviceHostSceneService == "ums" && adviceHostPrivateService == "ums"
    }

    private fun getMetaDataFromApp(context: Context, packageName: String): String {
        return runCatching {
            val meta: Bundle? = context.packageManager.getApplicationInfo(
                packageName, PackageManager.GET_META_DATA
            ).metaData
            // A missing metadata bundle, a missing key or a non-String value all map to "".
            meta?.get("advice_host") as? String ?: ""
        }.onFailure {
            // Failures, such as a package that is not installed, are logged and turned into "", so
            // callers get a plain string instead of an exception.
            ErrorLogHelper.logError("getMetaDataFromApp onFailure ", it.message, "BreenoAdviceUtils")
        }.getOrDefault("")
    }
}
