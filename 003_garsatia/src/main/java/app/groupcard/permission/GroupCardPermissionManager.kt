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

/**
 * Process-wide holder for eight status objects. It wires their observers, the boot-wizard wait and
 * the user-unlocked receiver to one shared callback.
 */
class GroupCardPermissionManager {
    companion object {
        private const val TAG = "GroupCardPermissionManager"

        @Volatile
        private var instance: GroupCardPermissionManager? = null

        fun getInstance(): GroupCardPermissionManager {
            // Double-checked locking. The @Volatile field makes the instance built inside the lock
            // visible to threads that read it without locking.
            return instance ?: synchronized(this) {
                instance ?: GroupCardPermissionManager().also { instance = it }
            }
        }
    }

    /**
     * Created lazily on the IO thread in registerBootWizard and kept afterwards, so a second
     * register reuses it.
     */
    @Volatile
    private var bootWizardHelper: BootWizardHelper? = null
    private var screenReceiver: ScreenBroadcastReceiver? = null

    private val sceneManager = BreenoAdvicePrivacyStatus()
    private val privacyManager = BreenoAdvicePermissionGuideStatus()
    private val accessibilityManager = BreenoAdviceSwitchStatus()
    private val locationManager = AssistantGuiderConfigStatus()
    private val notificationManager = MetisEnhanceStatus()
    private val cameraManager = SceneServiceEnhanceStatus()
    private val microphoneManager = DeepThinkerEnhanceStatus()
    private val overlayManager = UMSEnhanceStatus()

    fun getAccessibilityManager() = locationManager

    fun getPrivacyManager() = privacyManager

    fun getSceneManager() = sceneManager

    fun getLocationManager() = accessibilityManager

    fun getMicrophoneManager() = microphoneManager

    fun getNotificationManager() = notificationManager

    fun getCameraManager() = cameraManager

    fun getOverlayManager() = overlayManager

    /**
     * Each status is re-read from the context before finishCallback runs, so the callback sees
     * current values.
     */
    private fun disableAll(context: Context, finishCallback: () -> Unit) {
        locationManager.refreshStatus(context)
        overlayManager.refreshStatus(context)
        sceneManager.refreshStatus(context)
        privacyManager.refreshStatus(context)
        accessibilityManager.refreshStatus(context)
        notificationManager.refreshStatus(context)
        cameraManager.refreshStatus(context)
        microphoneManager.refreshStatus(context)
        finishCallback()
    }

    /**
     * finishCallback can run several times per register call. It runs once before anything is
     * observed, again after disableAll, and again later if the boot-wizard completion fires, so it
     * must tolerate repeats.
     */
    private fun registerInternal(finishCallback: () -> Unit, context: Context, permissionCallback: StatusCallback) {
        GCPLog.info(TAG, "register")

        finishCallback()
        registerModules(context, permissionCallback, finishCallback)
        disableAll(context, finishCallback)
        // The null check keeps one receiver per instance even if register is called more than
        // once.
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

    private fun unregisterModules(context: Context, permissionCallback: StatusCallback) {
        locationManager.removeObserver(context, permissionCallback)
        overlayManager.removeObserver(context, permissionCallback)
        sceneManager.removeObserver(context, permissionCallback)
        privacyManager.removeObserver(context, permissionCallback)
        accessibilityManager.removeObserver(context, permissionCallback)
        notificationManager.removeObserver(context, permissionCallback)
        cameraManager.removeObserver(context, permissionCallback)
        microphoneManager.removeObserver(context, permissionCallback)
    }

    private fun registerBootWizard(context: Context, permissionCallback: StatusCallback, finishCallback: () -> Unit) {
        // Only outside the combined version does locationManager get an observer. Otherwise its
        // state is left to the boot-wizard path.
        if (!StatusHelper.isCombineVersion(context)) {
            locationManager.addObserver(context, permissionCallback)
        } else {
            // Nothing is registered here once the wizard is done or the helper reports boot
            // complete.
            if (!BootWizardUtils.isBootWizardDone(context)) {
                if (bootWizardHelper == null) {
                    bootWizardHelper = BootWizardHelper(context)
                }
                if (bootWizardHelper?.isBootComplete != true) {
                    GCPLog.info(TAG, "BootWizardHelper register")
                    bootWizardHelper?.addCompletionCallback {
                        // Both scene and privacy statuses are taken from the one cached
                        // secure-settings value, then marked no longer pending before being
                        // updated.
                        val value = StatusHelper.getEnhanceServiceState(
                            context,
                            "key_com_coloros_sceneservice",
                            SettingsArea.Secure
                        )
                        GCPLog.info(TAG, "BootWizardHelper callback advicePrivacyStatus=${value}")
                        sceneManager.setPending(false)
                        privacyManager.setPending(false)
                        sceneManager.updateStatus(value)
                        privacyManager.updateStatus(value)
                        finishCallback()
                    }
                }
            }
        }
    }

    private fun registerModules(context: Context, permissionCallback: StatusCallback, finishCallback: () -> Unit) {
        // The boot-wizard step goes first so its completion callback is attached before the other
        // observers start reporting.
        registerBootWizard(context, permissionCallback, finishCallback)
        overlayManager.addObserver(context, permissionCallback)
        sceneManager.addObserver(context, permissionCallback)
        privacyManager.addObserver(context, permissionCallback)
        accessibilityManager.addObserver(context, permissionCallback)
        notificationManager.addObserver(context, permissionCallback)
        cameraManager.addObserver(context, permissionCallback)
        microphoneManager.addObserver(context, permissionCallback)
    }

    /**
     * Runs on the IO thread like registration, so it is ordered after any earlier register posted
     * to the same dispatcher.
     */
    private fun unregisterInternal(context: Context, permissionCallback: StatusCallback) {
        GCPLog.info(TAG, "unregister")
        unregisterModules(context, permissionCallback)
        // The null check prevents a second unregisterReceiver call, which Android rejects with
        // IllegalArgumentException for a receiver that is not registered.
        synchronized(this) {
            if (screenReceiver != null) {
                context.unregisterReceiver(screenReceiver)
                screenReceiver = null
                GCPLog.debug(TAG, "unregister ScreenBroadcastReceiver")
            }
        }
    }

    /**
     * Runs synchronously on the caller's thread, unlike unregister. Only statuses still pending
     * are re-read and pushed to their observers. Observers are not removed here.
     */
    fun release(context: Context) {
        synchronized(this) {
            if (screenReceiver != null) {
                context.unregisterReceiver(screenReceiver)
                screenReceiver = null
                GCPLog.debug(TAG, "unregister ScreenBroadcastReceiver")
            }
        }

        if (sceneManager.isPending()) {
            sceneManager.refreshStatus(context)
            sceneManager.notifyStatus()
        }

        if (privacyManager.isPending()) {
            privacyManager.refreshStatus(context)
            privacyManager.notifyStatus()
        }

        if (accessibilityManager.isPending()) {
            accessibilityManager.refreshStatus(context)
            accessibilityManager.notifyStatus()
        }

        if (locationManager.isPending()) {
            locationManager.refreshStatus(context)
            locationManager.notifyStatus()
        }

        if (notificationManager.isPending()) {
            notificationManager.refreshStatus(context)
            notificationManager.notifyStatus()
        }

        if (microphoneManager.isPending()) {
            microphoneManager.refreshStatus(context)
            microphoneManager.notifyStatus()
        }

        if (cameraManager.isPending()) {
            cameraManager.refreshStatus(context)
            cameraManager.notifyStatus()
        }

        if (overlayManager.isPending()) {
            overlayManager.refreshStatus(context)
            overlayManager.notifyStatus()
        }
    }

    fun register(context: Context, permissionCallback: StatusCallback, finishCallback: () -> Unit) {
        // Registration reads settings and registers receivers, so it is moved to the IO thread.
        // The callbacks then run there too, not on the caller's thread.
        ThreadDispatcher.postIo {
            registerInternal(finishCallback, context, permissionCallback)
        }
    }

    fun onScreenOn(context: Context) {
        accessibilityManager.startActivity(context)
    }

    fun onScreenOff(context: Context) {
        notificationManager.startActivity(context)
    }

    fun onUserUnlocked(context: Context) {
        // locationManager takes priority. sceneManager is launched only after it is saved, and
        // only when either the scene or the privacy status is not saved.
        if (!locationManager.getSavedStatus()) {
            locationManager.startActivity(context)
        } else {
            if (!sceneManager.getSavedStatus() || !privacyManager.getSavedStatus()) {
                sceneManager.startActivity(context)
            }
        }
    }

    fun unregister(context: Context, permissionCallback: StatusCallback) {
        ThreadDispatcher.postIo {
            unregisterInternal(context, permissionCallback)
        }
    }
}
