/*
 * Coordinates eight permission and enhancement status objects through one lazily created shared
 * instance. register and unregister post their work to an IO thread with ThreadDispatcher.postIo,
 * so callers return before any observer is attached or removed. Registration attaches
 * permissionCallback to the statuses, refreshes all of them, and registers a user-unlock receiver
 * once. In the combined version, the privacy and permission-guide states can instead be set later
 * by a boot-wizard completion callback. release runs on the caller's thread, drops the receiver,
 * and refreshes and notifies each status still marked pending, while screenReceiver is only
 * touched under this instance's monitor.
 */
package app.groupcard.permission

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.groupcard.broadcast.BootWizardHelper
import app.groupcard.broadcast.BootWizardUtils
import app.groupcard.broadcast.ScreenBroadcastReceiver
import app.groupcard.broadcast.ThreadDispatcher
import app.permission.status.AssistantGuiderConfigStatus
import app.permission.status.BreenoAdvicePermissionGuideStatus
import app.permission.status.BreenoAdvicePrivacyStatus
import app.permission.status.BreenoAdviceSwitchStatus
import app.permission.status.DeepThinkerEnhanceStatus
import app.permission.status.MetisEnhanceStatus
import app.permission.status.SceneServiceEnhanceStatus
import app.permission.status.UMSEnhanceStatus
import com.oplus.groupcard.plugin.utils.GCPLog

class GroupCardPermissionManager {
    companion object {
        private const val TAG = "GroupCardPermissionManager"

        @Volatile
        private var instance: GroupCardPermissionManager? = null

        fun getInstance(): GroupCardPermissionManager {
            return instance ?: synchronized(this) {
                instance ?: GroupCardPermissionManager().also { instance = it }
            }
        }
    }

    @Volatile
    private var bootWizardHelper: BootWizardHelper? = null
    /**
     * Non-null exactly while the unlock receiver is registered; every read and write of this field
     * is inside synchronized(this), so it is registered at most once and unregistered only when
     * present.
     */
    private var screenReceiver: ScreenBroadcastReceiver? = null

    /**
     * Each status is created once with the manager, and the getters below return these same
     * objects for its whole lifetime.
     */
    private val privacyStatus = BreenoAdvicePrivacyStatus()
    private val permissionGuideStatus = BreenoAdvicePermissionGuideStatus()
    private val adviceSwitchStatus = BreenoAdviceSwitchStatus()
    private val guiderConfigStatus = AssistantGuiderConfigStatus()
    private val metisEnhanceStatus = MetisEnhanceStatus()
    private val sceneServiceEnhanceStatus = SceneServiceEnhanceStatus()
    private val deepThinkerEnhanceStatus = DeepThinkerEnhanceStatus()
    private val umsEnhanceStatus = UMSEnhanceStatus()

    fun getGuiderConfigStatus() = guiderConfigStatus

    fun getPermissionGuideStatus() = permissionGuideStatus

    fun getPrivacyStatus() = privacyStatus

    fun getAdviceSwitchStatus() = adviceSwitchStatus

    fun getDeepThinkerEnhanceStatus() = deepThinkerEnhanceStatus

    fun getMetisEnhanceStatus() = metisEnhanceStatus

    fun getSceneServiceEnhanceStatus() = sceneServiceEnhanceStatus

    fun getUmsEnhanceStatus() = umsEnhanceStatus

    /**
     * Calls refreshStatus on all eight statuses, guiderConfigStatus first, and then invokes
     * finishCallback once; it does not touch observers.
     */
    private fun disableAll(context: Context, finishCallback: () -> Unit) {
        guiderConfigStatus.refreshStatus(context)
        umsEnhanceStatus.refreshStatus(context)
        privacyStatus.refreshStatus(context)
        permissionGuideStatus.refreshStatus(context)
        adviceSwitchStatus.refreshStatus(context)
        metisEnhanceStatus.refreshStatus(context)
        sceneServiceEnhanceStatus.refreshStatus(context)
        deepThinkerEnhanceStatus.refreshStatus(context)
        finishCallback()
    }

    private fun registerInternal(finishCallback: () -> Unit, context: Context, permissionCallback: StatusCallback) {
        GCPLog.info(TAG, "register")

        // finishCallback runs here, before any observer is attached, and again at the end of
        // disableAll, so each registration calls it at least twice, plus once more from a
        // boot-wizard completion callback if one was added.
        finishCallback()
        registerModules(context, permissionCallback, finishCallback)
        disableAll(context, finishCallback)
        // Repeated register calls register the unlock receiver only once, but every call still
        // runs addObserver on the statuses.
        synchronized(this) {
            if (screenReceiver == null) {
                screenReceiver = ScreenBroadcastReceiver();
                val filter = IntentFilter()
                filter.addAction(Intent.ACTION_USER_UNLOCKED);
                context.registerReceiver(screenReceiver, filter);
                GCPLog.debug(TAG, "register ScreenBroadcastReceiver")
            }
        }
    }

    /**
     * Removes permissionCallback from all eight statuses, including guiderConfigStatus, which
     * registerModules observes only outside the combined version.
     */
    private fun unregisterModules(context: Context, permissionCallback: StatusCallback) {
        guiderConfigStatus.removeObserver(context, permissionCallback)
        umsEnhanceStatus.removeObserver(context, permissionCallback)
        privacyStatus.removeObserver(context, permissionCallback)
        permissionGuideStatus.removeObserver(context, permissionCallback)
        adviceSwitchStatus.removeObserver(context, permissionCallback)
        metisEnhanceStatus.removeObserver(context, permissionCallback)
        sceneServiceEnhanceStatus.removeObserver(context, permissionCallback)
        deepThinkerEnhanceStatus.removeObserver(context, permissionCallback)
    }

    private fun registerBootWizard(context: Context, permissionCallback: StatusCallback, finishCallback: () -> Unit) {
        // Only outside the combined version does guiderConfigStatus get an observer. Otherwise its
        // state is left to the boot-wizard path.
        if (!StatusHelper.isCombineVersion(context)) {
            guiderConfigStatus.addObserver(context, permissionCallback)
        } else {
            // When the boot wizard is already done, nothing is registered here, so
            // guiderConfigStatus gets neither an observer nor a completion callback.
            if (!BootWizardUtils.isBootWizardDone(context)) {
                if (bootWizardHelper == null) {
                    bootWizardHelper = BootWizardHelper(context)
                }
                // The completion callback is added only when the helper does not report
                // isBootComplete as true.
                if (bootWizardHelper?.isBootComplete != true) {
                    GCPLog.info(TAG, "BootWizardHelper register")
                    bootWizardHelper?.addCompletionCallback {
                        // The callback reads one enhance-service value from the Secure settings
                        // area and applies it to both privacyStatus and permissionGuideStatus. It
                        // first clears their pending flags, which release checks before
                        // refreshing.
                        val value = StatusHelper.getEnhanceServiceState(
                            context,
                            "key_com_coloros_sceneservice",
                            SettingsArea.Secure
                        )
                        GCPLog.info(TAG, "BootWizardHelper callback advicePrivacyStatus=${value}")
                        privacyStatus.setPending(false)
                        permissionGuideStatus.setPending(false)
                        privacyStatus.updateStatus(value)
                        permissionGuideStatus.updateStatus(value)
                        finishCallback()
                    }
                }
            }
        }
    }

    /**
     * registerBootWizard decides whether guiderConfigStatus is observed, while the other seven
     * statuses always receive permissionCallback.
     */
    private fun registerModules(context: Context, permissionCallback: StatusCallback, finishCallback: () -> Unit) {
        registerBootWizard(context, permissionCallback, finishCallback)
        umsEnhanceStatus.addObserver(context, permissionCallback)
        privacyStatus.addObserver(context, permissionCallback)
        permissionGuideStatus.addObserver(context, permissionCallback)
        adviceSwitchStatus.addObserver(context, permissionCallback)
        metisEnhanceStatus.addObserver(context, permissionCallback)
        sceneServiceEnhanceStatus.addObserver(context, permissionCallback)
        deepThinkerEnhanceStatus.addObserver(context, permissionCallback)
    }

    /**
     * Observers are removed before the receiver, and screenReceiver is set to null so a later
     * release or unregister skips the receiver.
     */
    private fun unregisterInternal(context: Context, permissionCallback: StatusCallback) {
        GCPLog.info(TAG, "unregister")
        unregisterModules(context, permissionCallback)
        synchronized(this) {
            if (screenReceiver != null) {
                context.unregisterReceiver(screenReceiver)
                screenReceiver = null
                GCPLog.debug(TAG, "unregister ScreenBroadcastReceiver")
            }
        }
    }

    /**
     * Runs synchronously on the caller's thread, unlike register and unregister, and leaves
     * observers attached. Each status whose isPending returns true is refreshed and then notified,
     * in a fixed order; statuses that are not pending are left untouched.
     */
    fun release(context: Context) {
        synchronized(this) {
            if (screenReceiver != null) {
                context.unregisterReceiver(screenReceiver)
                screenReceiver = null
                GCPLog.debug(TAG, "unregister ScreenBroadcastReceiver")
            }
        }

        if (privacyStatus.isPending()) {
            privacyStatus.refreshStatus(context)
            privacyStatus.notifyStatus()
        }

        if (permissionGuideStatus.isPending()) {
            permissionGuideStatus.refreshStatus(context)
            permissionGuideStatus.notifyStatus()
        }

        if (adviceSwitchStatus.isPending()) {
            adviceSwitchStatus.refreshStatus(context)
            adviceSwitchStatus.notifyStatus()
        }

        if (guiderConfigStatus.isPending()) {
            guiderConfigStatus.refreshStatus(context)
            guiderConfigStatus.notifyStatus()
        }

        if (metisEnhanceStatus.isPending()) {
            metisEnhanceStatus.refreshStatus(context)
            metisEnhanceStatus.notifyStatus()
        }

        if (deepThinkerEnhanceStatus.isPending()) {
            deepThinkerEnhanceStatus.refreshStatus(context)
            deepThinkerEnhanceStatus.notifyStatus()
        }

        if (sceneServiceEnhanceStatus.isPending()) {
            sceneServiceEnhanceStatus.refreshStatus(context)
            sceneServiceEnhanceStatus.notifyStatus()
        }

        if (umsEnhanceStatus.isPending()) {
            umsEnhanceStatus.refreshStatus(context)
            umsEnhanceStatus.notifyStatus()
        }
    }

    /**
     * Returns at once, and all registration work, including each finishCallback call, runs later
     * on the IO dispatcher.
     */
    fun register(context: Context, permissionCallback: StatusCallback, finishCallback: () -> Unit) {
        ThreadDispatcher.postIo {
            registerInternal(finishCallback, context, permissionCallback)
        }
    }

    fun startAdviceSwitchActivity(context: Context) {
        adviceSwitchStatus.startActivity(context)
    }

    fun startMetisEnhanceActivity(context: Context) {
        metisEnhanceStatus.startActivity(context)
    }

    fun startGuideOrPrivacyActivity(context: Context) {
        // guiderConfigStatus takes priority. privacyStatus is launched only after it is saved, and
        // only when either privacyStatus or permissionGuideStatus is not saved.
        if (!guiderConfigStatus.getSavedStatus()) {
            guiderConfigStatus.startActivity(context)
        } else {
            // Example: guider saved, privacy saved and guide not saved launches the privacy
            // activity; if all three are saved, nothing is launched.
            if (!privacyStatus.getSavedStatus() || !permissionGuideStatus.getSavedStatus()) {
                privacyStatus.startActivity(context)
            }
        }
    }

    /**
     * Posted to the IO dispatcher, so the receiver and observers are still active when this
     * returns.
     */
    fun unregister(context: Context, permissionCallback: StatusCallback) {
        ThreadDispatcher.postIo {
            unregisterInternal(context, permissionCallback)
        }
    }
}
