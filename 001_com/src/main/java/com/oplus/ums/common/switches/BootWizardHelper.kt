/*
 * Tracks whether initial device setup has finished, which needs both the user_setup_complete
 * secure setting and the device-provisioned global setting to be set. registerObserverIfNeeded
 * checks once, and if setup is still pending it registers one ContentObserver on both URIs. When a
 * change completes setup, the observer sets isFinished, runs each entry in finishedCallbacks and
 * unregisters itself. Once isFinished is true, later calls return right away without reading
 * settings.
 */
package com.oplus.ums.common.switches

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.provider.Settings
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.utils.OsUtils
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean

object BootWizardHelper {

    val DEVICE_PROVISIONED_URI: Uri = Settings.Global.getUriFor(Settings.Global.DEVICE_PROVISIONED)

    val USER_SETUP_COMPLETE_URI: Uri = Settings.Secure.getUriFor("user_setup_complete")

    /**
     * A copy-on-write set drops a repeated add of the same lambda instance and lets onChange
     * iterate while other threads add callbacks.
     */
    val finishedCallbacks: CopyOnWriteArraySet<() -> Unit> = CopyOnWriteArraySet<() -> Unit>()

    /**
     * Set only while an observer is registered. While it is non-null, registerObserverIfNeeded
     * does not register a second one.
     */
    var observer: BootWizardValueChangeObserver? = null
    val isFinished = AtomicBoolean(false)

    @JvmStatic
    fun isBootWizardFinished(): Boolean {
        var isUserSetupComplete: Boolean
        var isDeviceProvisioned: Boolean
        // Any exception while reading either setting returns true, so callers, and
        // registerObserverIfNeeded, act as if setup were done.
        try {
            val context: Context = UmsEnv.getApplicationContext()
            isUserSetupComplete = isUserSetupComplete(context)
            isDeviceProvisioned = OsUtils.isDeviceProvisioned(context)
            LogUtils2.i("BootWizardHelper", "isUserSetupComplete=".plus(isUserSetupComplete)
                .plus(",isDeviceProvisioned=").plus(isDeviceProvisioned))
        } catch (e: Throwable) {
            LogUtils2.w("BootWizardHelper", "init BootWizard error.".plus(e))
            return true
        }
        return isUserSetupComplete && isDeviceProvisioned
    }

    @JvmStatic
    fun isUserSetupComplete(context: Context): Boolean {
        try {
            // A missing setting defaults to 0, so only a stored value of 1 counts as complete.
            return Settings.Secure.getInt(context.contentResolver, "user_setup_complete", 0) == 1
        } catch (e: Throwable) {
            LogUtils2.w("OSUtils", "SecureSettings getInt failure: " + e.message)
        }
        return false
    }

    @JvmStatic
    fun registerObserverIfNeeded(): Boolean {
        if (isFinished.get()) return true
        val needRegister = observer == null
        // With an observer already registered, this returns false without rechecking the settings
        // and leaves it to the observer to set isFinished later.
        val finished = if (!needRegister) false else {
            if (isBootWizardFinished()) true else {
                val bootWizardValueChangeObserver = BootWizardValueChangeObserver(null).also { observer = it }
                UmsEnv.getApplicationContext().contentResolver?.apply {
                    LogUtils2.i("BootWizardHelper", "BootWizardValueChangeObserver, registerContentObserver")
                    registerContentObserver(USER_SETUP_COMPLETE_URI, true, bootWizardValueChangeObserver)
                    registerContentObserver(DEVICE_PROVISIONED_URI, true, bootWizardValueChangeObserver)
                }
                false
            }
        }

        // In this code isFinished is set only here or in onChange, and only ever to true.
        if (finished) isFinished.set(true)
        return finished
    }

    /** 内部类，监听数据变化 */
    class BootWizardValueChangeObserver(handler: Handler?) : ContentObserver(handler) {
        /**
         * Both URIs share this observer, so it fires for a change to either setting. It rechecks
         * both and stays registered until both report done.
         */
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            LogUtils2.i("BootWizardHelper", "BootWizardValueChangeObserver, onChanged")
            if (isBootWizardFinished()) {
                LogUtils2.i("BootWizardHelper", "onBootWizardStateChanged, finished.")
                isFinished.set(true)
                // The observer was built with a null Handler, so these callbacks run on whichever
                // thread delivers the change notification.
                finishedCallbacks.forEach { it.invoke() }
                observer?.let {
                    UmsEnv.getApplicationContext().contentResolver?.apply {
                        this.unregisterContentObserver(it)
                    }
                }
                observer = null
            } else {
                LogUtils2.i("BootWizardHelper", "onBootWizardStateChanged, but still not finished.")
            }
        }
    }

}
