/*
 * Keeps the card group's broadcast receivers, and the per-card state that its daily statistics
 * read, in one object for the whole process. Callers pair registerReceivers with
 * unregisterReceivers, and the preload pair the same way. Each side checks its own flag or field,
 * so repeated calls do nothing. Other code writes groupCardInfo, componentPos, displayState and
 * the used flag. On each date change the date receiver reads them together with saved permission
 * states and sends a use report and a permission report. Package changes for two watched packages
 * refresh the remove-feature setting and clear the advice host cache.
 */
package app.groupcard.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import app.groupcard.permission.GroupCardPermissionManager
import app.upk.dao.PermissionStates
import com.oplus.groupcard.plugin.utils.GCPLog
import device.DeviceCheck
import garsatia.app.groupcard.CardGroupSdk
import garsatia.app.groupcard.GroupCardDisplayState
import garsatia.app.groupcard.GroupCardInfo
import garsatia.app.groupcard.plugin.CardGroupReflectUtils
import garsatia.appplugin.groupcard.toInt
import garsatia.appplugin.groupcard.isNotEmptyView
import preload.PreloadServicesReceiver
import settings.RemoveFeatureSettings
import statistics.StatisticsReporter

object BroadcastReceiverUtil {
    /**
     * Receiver instances are created once and kept after unregistering, so a later
     * registerReceivers call registers the same objects again.
     */
    private var dateChangeReceiver: DateChangeBroadcastReceiver? = null
    /**
     * True between a registerReceivers call and the matching unregisterReceivers call; it covers
     * the date and package receivers together.
     */
    private var isRegistered = false
    private var packageChangeReceiver: PackageChangeBroadcastReceiver? = null
    /**
     * A non-null value means the preload receiver counts as registered; both preload methods use
     * this field as their only flag.
     */
    private var preloadServicesReceiver: PreloadServicesReceiver? = null
    val permissionManager = GroupCardPermissionManager.getInstance()

    /**
     * Reported as component_pos by the date receiver; -1 is the value before any assignment and
     * after reset().
     */
    var componentPos = -1

    /**
     * When this is null, the host_id and entrance_type fields in both reports fall back to -1.
     */
    var groupCardInfo: GroupCardInfo? = null

    /**
     * Its isNotEmptyView() result is sent as is_recommend_card in the permission report.
     */
    var displayState: GroupCardDisplayState = GroupCardDisplayState.NOT_DISPLAYED
    /**
     * Reported as used on each date change; reset() leaves it alone, so only setIsUsed changes it.
     */
    private var isUsed = false

    @JvmStatic
    fun setIsUsed(used: Boolean) {
        isUsed = used
        GCPLog.info("BroadcastReceiverUtil", "setIsUsedData -- data = $used")
    }

    @JvmStatic
    fun registerReceivers(context: Context) {
        // The receivers are built lazily, and constructing the package receiver also runs
        // refreshRemoveSetting, so that first grant happens only on the first call.
        if (dateChangeReceiver == null) {
            dateChangeReceiver = DateChangeBroadcastReceiver()
        }
        if (packageChangeReceiver == null) {
            packageChangeReceiver = PackageChangeBroadcastReceiver(context)
        }
        // The flag is set before the two registrations; a second call while registered neither
        // duplicates receivers nor creates new ones.
        if (!isRegistered) {
            isRegistered = true
            registerDateChangeReceiver(context)
            registerPackageChangeReceiver(context)
        }
    }

    private fun registerDateChangeReceiver(context: Context) {
        val intentFilter = IntentFilter()
        intentFilter.addAction("android.intent.action.DATE_CHANGED")
        context.registerReceiver(dateChangeReceiver, intentFilter)
        GCPLog.info("BroadcastReceiverUtil", "registerReceiver -- dateChangeBroadCastReceiver")
    }

    private fun registerPackageChangeReceiver(context: Context) {
        val intentFilter = IntentFilter()
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED")
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED")
        intentFilter.addAction("android.intent.action.PACKAGE_REPLACED")
        // Package broadcasts carry a package: data URI, so a filter without this data scheme would
        // match none of them.
        intentFilter.addDataScheme("package")
        context.registerReceiver(packageChangeReceiver, intentFilter)
        GCPLog.info("BroadcastReceiverUtil", "registerReceiver -- packageChangeBroadCastReceiver")
    }

    /**
     * 注册预加载服务广播接收器（仅在 debug/OAPM 模式下）
     * 监听 oplus.intent.action.PRELOAD_SERVICE_ADD 广播
     */
    @JvmStatic
    fun registerPreloadServicesReceiver(context: Context) {
        try {
            if (preloadServicesReceiver != null) {
                GCPLog.info("BroadcastReceiverUtil", "registerPreloadServicesBroadcast: already registered")
                return
            }
            if (!GCPLog.isDebugOrOapm(context)) {
                GCPLog.info("BroadcastReceiverUtil", "registerPreloadServicesBroadcast: not in debug/oapm mode")
                return
            }
            GCPLog.info("BroadcastReceiverUtil", "registerPreloadServicesBroadcast")
            val intentFilter = IntentFilter("oplus.intent.action.PRELOAD_SERVICE_ADD")
            val receiver = PreloadServicesReceiver()
            // The field is set before registering so the catch below can clear it; after a failed
            // registration it is null again and a later call can retry.
            preloadServicesReceiver = receiver
            // From API 33 the platform takes an export flag for context-registered receivers;
            // RECEIVER_EXPORTED lets this action arrive from other apps.
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED)
            } else {
                context.registerReceiver(receiver, intentFilter)
            }
        } catch (th: Throwable) {
            GCPLog.error("BroadcastReceiverUtil", "registerPreloadServicesBroadcast error: ${th.message}")
            preloadServicesReceiver = null
        }
    }

    @JvmStatic
    fun reset() {
        // Clears the card context read by the reports, so a date change after reset sends host_id
        // and entrance_type -1, component_pos -1 and the NOT_DISPLAYED state; the used flag is
        // kept.
        groupCardInfo = null
        componentPos = -1
        displayState = GroupCardDisplayState.NOT_DISPLAYED
    }

    private fun reportPermission(cardType: Int, permissionData: PermissionStates) {
        // On a UMS-restricted device, ums_authority is "3" in place of the converted saved ums
        // flag.
        val umsAuthority = if (DeviceCheck.isUmsRestricted()) "3" else permissionData.ums.toInt().toString()
        val map = mapOf(
            "host_id" to (groupCardInfo?.cardViewInfo?.hostId ?: -1).toString(),
            "entrance_type" to (groupCardInfo?.cardViewInfo?.entrance?.entranceType ?: -1).toString(),
            "card_type" to "222220070",
            "is_recommend_card" to cardType.toString(),
            "privacy_permissions_authority" to permissionData.privacyPermissions.toInt().toString(),
            "first_boot_authority" to permissionData.firstBoot.toInt().toString(),
            "ums_authority" to umsAuthority,
            "metis_authority" to permissionData.metis.toInt().toString(),
            "breeno_authority" to permissionData.breeno.toInt().toString(),
            "deepthinker_authority" to permissionData.deepThinker.toInt().toString(),
            "breeno_privacy_permissions_authority" to permissionData.breenoPrivacyPermissions.toInt().toString()
        )
        GCPLog.info("BroadcastReceiverUtil", "reportGroupCardPermissionStatistics, $map")
        // Reports go through the plugin context when one is available and through the app context
        // otherwise.
        StatisticsReporter.report(
            CardGroupReflectUtils.getPluginContext() ?: CardGroupSdk.getAppContext(),
            "group_card_permission_state",
            map
        )
    }

    private fun reportUse(isUsedCard: Boolean, sceneCard: Boolean, cardPluginPos: Int) {
        // Example: with groupCardInfo null, used true, privacy granted and componentPos 2, the map
        // holds host_id "-1", entrance_type "-1", used "true", actived "true" and component_pos
        // "2".
        val map = mapOf(
            "host_id" to (groupCardInfo?.cardViewInfo?.hostId ?: -1).toString(),
            "entrance_type" to (groupCardInfo?.cardViewInfo?.entrance?.entranceType ?: -1).toString(),
            "card_type" to "222220070",
            "card_size" to "2",
            "used" to isUsedCard.toString(),
            "actived" to sceneCard.toString(),
            "component_pos" to cardPluginPos.toString()
        )
        GCPLog.info("BroadcastReceiverUtil", "reportGroupCardUseStatistics, $map")
        StatisticsReporter.report(
            CardGroupReflectUtils.getPluginContext() ?: CardGroupSdk.getAppContext(),
            "group_card_use",
            map
        )
    }

    private fun refreshRemoveSetting(context: Context) {
        RemoveFeatureSettings.grantRemoveFeature(context)
    }

    @JvmStatic
    fun unregisterReceivers(context: Context) {
        // Unregistering only while the flag is set avoids unregistering a receiver the context
        // never had, which the platform rejects with an exception.
        if (isRegistered) {
            val dateReceiver = dateChangeReceiver
            if (dateReceiver != null) {
                context.unregisterReceiver(dateReceiver)
                GCPLog.info("BroadcastReceiverUtil", "unRegisterBroadcastReceive -- dateChangeBroadCastReceiver")
            }
            val packageReceiver = packageChangeReceiver
            if (packageReceiver != null) {
                context.unregisterReceiver(packageReceiver)
                GCPLog.info("BroadcastReceiverUtil", "unRegisterBroadcastReceive -- packageChangeBroadCastReceiver")
            }
            // The receiver objects stay assigned after this, so re-registering reuses them and
            // does not rerun the package receiver's constructor refresh.
            isRegistered = false
        }
    }

    /**
     * 注销预加载服务广播接收器（仅当接收器存在时执行）
     */
    @JvmStatic
    fun unregisterPreloadServicesReceiver(context: Context) {
        try {
            val receiver = preloadServicesReceiver
            if (receiver == null) {
                GCPLog.info("BroadcastReceiverUtil", "unregisterPreloadServicesBroadcast: receiver is null, already unregistered")
                return
            }
            GCPLog.info("BroadcastReceiverUtil", "unregisterPreloadServicesBroadcast")
            context.unregisterReceiver(receiver)
            preloadServicesReceiver = null
        } catch (th: Throwable) {
            GCPLog.error("BroadcastReceiverUtil", "unregisterPreloadServicesBroadcast error: ${th.message}")
            // The field is cleared on failure as well, so a failed unregister still leaves the
            // state as unregistered and the next register call creates a new receiver.
            preloadServicesReceiver = null
        }
    }

    private class DateChangeBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The work is passed to ThreadDispatcher.runOffMain, and the shared fields are read
            // when the lambda runs, not when the broadcast arrived.
            ThreadDispatcher.runOffMain {
                val isUsed = BroadcastReceiverUtil.isUsed
                // The saved privacy status is used twice: as actived in the use report and as the
                // last argument of PermissionStates below.
                val isGranted = GroupCardPermissionManager.getInstance().getPrivacyStatus().getSavedStatus()
                BroadcastReceiverUtil.reportUse(
                    isUsed,
                    isGranted,
                    BroadcastReceiverUtil.componentPos
                )
                // PermissionStates takes these seven statuses by position, so their order here
                // must follow its constructor's parameter order.
                val permissionStates = PermissionStates(
                    BroadcastReceiverUtil.permissionManager.getGuiderConfigStatus().getSavedStatus(),
                    BroadcastReceiverUtil.permissionManager.getSceneServiceEnhanceStatus().getSavedStatus(),
                    BroadcastReceiverUtil.permissionManager.getUmsEnhanceStatus().getSavedStatus(),
                    BroadcastReceiverUtil.permissionManager.getMetisEnhanceStatus().getSavedStatus(),
                    BroadcastReceiverUtil.permissionManager.getAdviceSwitchStatus().getSavedStatus(),
                    BroadcastReceiverUtil.permissionManager.getDeepThinkerEnhanceStatus().getSavedStatus(),
                    BroadcastReceiverUtil.permissionManager.getPrivacyStatus().getSavedStatus()
                )
                BroadcastReceiverUtil.reportPermission(
                    BroadcastReceiverUtil.displayState.isNotEmptyView(),
                    permissionStates
                )
                GCPLog.info(TAG, "dateChangeBroadCastReceiver -- reportGroupCardUseStatistics is execute")
            }
        }

        companion object {
            private const val TAG = "DateChangeBroadCastReceiver"
        }
    }

    private class PackageChangeBroadcastReceiver : BroadcastReceiver {
        /**
         * Constructing the receiver grants the remove feature at once, before any package
         * broadcast arrives.
         */
        constructor(context: Context) : super() {
            refreshRemoveSetting(context)
        }

        /**
         * Runs only for the ums package, through runOffMain: it reloads support for editing
         * default cards, then refreshes the guide.
         */
        private fun onGarsatiaPackageChanged(context: Context) {
            GCPLog.isDebugOrOapm(context)
            DefaultServiceHelper.loadSupportEditDefaultCard(context)
            GuideDialogHelper.refreshGuide(context)
        }

        override fun onReceive(context: Context, intent: Intent) {
            GCPLog.debug(TAG, "onReceive, ${intent.action}")
            try {
                // Strip the "package:" scheme prefix
                val substring = intent.dataString?.substring(8) ?: return
                // Only these two packages go on. For the ums package the extra off-main refresh is
                // scheduled first, and then both packages get the same handling below.
                if (substring != "com.oplus.garsatia.ums" && substring != "com.coloros.sceneservice") {
                    return
                }
                if (substring == "com.oplus.garsatia.ums") {
                    ThreadDispatcher.runOffMain {
                        onGarsatiaPackageChanged(context)
                    }
                }
                val action = intent.action
                if (action != null) {
                    // The when switches on the action's hash code, and each branch checks the
                    // exact string, so a different action with the same hash falls through. All
                    // three actions do the same work: refresh the remove-feature setting, then
                    // clear the advice host cache. Any other action does nothing.
                    when (action.hashCode()) {
                        -810471698 ->
                            if (action == "android.intent.action.PACKAGE_REPLACED") {
                                refreshRemoveSetting(context)
                                AdviceHostHelper.clearCache()
                            }

                        525384130 ->
                            if (action == "android.intent.action.PACKAGE_REMOVED") {
                                refreshRemoveSetting(context)
                                AdviceHostHelper.clearCache()
                            }

                        1544582882 ->
                            if (action == "android.intent.action.PACKAGE_ADDED") {
                                refreshRemoveSetting(context)
                                AdviceHostHelper.clearCache()
                            }

                        else -> {}
                    }
                }
            } catch (th: Throwable) {
                // Any failure, including one from the refresh or the cache clear, is logged and
                // not rethrown, so onReceive returns normally.
                GCPLog.error(TAG, "onReceive error: ${th.message}")
            }
        }

        companion object {
            private const val TAG = "PackageChangeBroadCastReceiver"
        }
    }
}
