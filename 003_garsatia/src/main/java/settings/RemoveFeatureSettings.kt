package settings

import android.content.Context
import android.provider.Settings
import android.content.pm.PackageManager
import app.groupcard.broadcast.ThreadDispatcher
import com.oplus.groupcard.plugin.utils.GCPLog

/**
 * The group card's states that the card service and the launcher read from the global settings
 * (e.g. whether the card is in use and at which position).
 */
class RemoveFeatureSettings private constructor() {

    fun putInt(context: Context, key: String, value: Int) {
        runCatching { Settings.Global.putInt(context.contentResolver, key, value) }
            .onFailure { GCPLog.w("RemoveFeatureSettings", "putInt $key failed: ${it.message}") }
    }

    companion object {
        val instance: RemoveFeatureSettings by lazy { RemoveFeatureSettings() }

        /**
         * Works out the remove feature's setting from the support that the launcher, the UMS and the scene service
         * declare (the plug-in's package receiver and the UMS's brief screen ask for it).
         */
        fun grantRemoveFeature(context: Context) {
            ThreadDispatcher.runOffMain {
                // The remove feature is only enabled when launcher, UMS and scene service all declare support in their meta-data
                val launcherSupportGCRemove = runCatching {
                    val metaData = context.packageManager
                        .getApplicationInfo("com.android.launcher", PackageManager.GET_META_DATA).metaData
                    if (metaData != null) {
                        (metaData.get("isSupportGCRemoveFeature") as? Boolean) ?: false
                    } else {
                        false
                    }
                }.onFailure {
                    GCPLog.error("AppExt", "getMetaDataFromApp NameNotFoundException", throwable = it)
                }.getOrDefault(false)
                val umsSupportGCRemove = runCatching {
                    val metaData = context.packageManager
                        .getApplicationInfo("com.oplus.garsatia.ums", PackageManager.GET_META_DATA).metaData
                    if (metaData != null) {
                        (metaData.get("isSupportGCRemoveFeature") as? Boolean) ?: false
                    } else {
                        false
                    }
                }.onFailure {
                    GCPLog.error("AppExt", "getMetaDataFromApp NameNotFoundException", throwable = it)
                }.getOrDefault(false)
                val sceneSupportGCRemove = runCatching {
                    val metaData = context.packageManager
                        .getApplicationInfo("com.coloros.sceneservice", PackageManager.GET_META_DATA).metaData
                    if (metaData != null) {
                        (metaData.get("isSupportGCRemoveFeature") as? Boolean) ?: false
                    } else {
                        false
                    }
                }.onFailure {
                    GCPLog.error("AppExt", "getMetaDataFromApp NameNotFoundException", throwable = it)
                }.getOrDefault(false)
                // The feature is on only when all three apps report true; a missing app, missing
                // meta-data or a non-Boolean value counts as false.
                val enableRemoveFeature: Int = if (launcherSupportGCRemove && umsSupportGCRemove && sceneSupportGCRemove) 1 else 0
                GCPLog.debug(
                    "BroadcastReceiverUtil",
                    "setSupportGCRemoveSetting launcherSupportGCRemove = " + launcherSupportGCRemove + ", umsSupportGCRemove = " + umsSupportGCRemove + ", sceneServiceSupportGCRemove = " + sceneSupportGCRemove
                )
                RemoveFeatureSettings.instance.putInt(context, "com_garsatia_cgp_enable_remove_feature", enableRemoveFeature)
                // When the feature is off, the remove scheme is also forced to 0 so no stale scheme
                // stays active.
                if (enableRemoveFeature == 0) {
                    RemoveFeatureSettings.instance.putInt(context, "com_garsatia_cgp_remove_scheme", 0)
                }
            }
        }
    }
}
