/*
 * Tracks whether the setup wizard has finished and runs the registered callbacks once when it
 * does. Reading isBootComplete is what starts the work: when completion is not yet latched, it
 * checks BootWizardUtils, and if setup is unfinished it registers one observer on the
 * device_provisioned and user_setup_complete settings. Each change triggers a recheck. When setup
 * is done, the recheck sets the flag, runs and clears the callbacks, and unregisters the observer.
 * addCompletionCallback only stores a callback, so a callback added after completion is never run
 * by this class.
 */
package app.groupcard.broadcast

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.provider.Settings
import com.oplus.groupcard.plugin.utils.GCPLog
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean

class BootWizardHelper(private val context: Context) {

    /**
     * This field is non-null while observation is active, and it stops observeBootWizard from
     * registering a second observer.
     */
    private var observer: BootWizardObserver? = null
    /**
     * Iterating this copy-on-write set tolerates callbacks being added during dispatch. The same
     * lambda instance is stored only once.
     */
    private val callbacks = CopyOnWriteArraySet<() -> Unit>()
    private val bootFinished = AtomicBoolean(false)

    /**
     * It is built with no Handler, so onChange runs on the thread that delivers the change rather
     * than on a looper.
     */
    class BootWizardObserver : ContentObserver(null) {
        private val provisionedUri: Uri = Settings.Global.getUriFor("device_provisioned")
        private val setupCompleteUri: Uri = Settings.Secure.getUriFor("user_setup_complete")
        private var changeCallback: (() -> Unit)? = null

        /**
         * 注册观察者，开始监听开机向导状态
         * @param changeCallback 开机向导状态变化时的回调函数
         */
        fun register(context: Context, changeCallback: () -> Unit) {
            this.changeCallback = changeCallback
            context.applicationContext.contentResolver?.let { contentResolver->
                GCPLog.i("BootWizardHelper", "BootWizardValueChangeObserver, registerContentObserver")
                // The same observer instance listens to both URIs, including descendants, so a
                // change to either setting triggers the same recheck.
                contentResolver.registerContentObserver(setupCompleteUri, true, this)
                contentResolver.registerContentObserver(provisionedUri, true, this)
            }
        }

        /**
         * 注销观察者，停止监听开机向导状态
         */
        fun unregister(context: Context) {
            context.applicationContext.contentResolver?.let { contentResolver->
                contentResolver.unregisterContentObserver(this)
            }
        }

        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            GCPLog.i("BootWizardHelper", "BootWizardValueChangeObserver, onChanged")
            // The callback is invoked on every change, and the callee decides whether setup is
            // actually finished.
            changeCallback?.invoke()
        }
    }

    /**
     * 检查开机向导是否已经完成，出错时视为已完成
     * @param context 应用上下文
     * @return true表示开机向导已完成，false表示未完成
     */
    private fun isBootWizardDone(context: Context): Boolean {
        try {
            return BootWizardUtils.isBootWizardDone(context)
        } catch (e: Throwable) {
            GCPLog.w("BootWizardHelper", "init BootWizard error.$e")
            // Treating an error as done keeps callers from waiting forever on a state that cannot
            // be read.
            return true
        }
    }

    /**
     *
     * 观察开机向导是否完成
     * @return Boolean 是否已完成
     */
    private fun observeBootWizard():Boolean {
        if (observer == null) {
            // When setup is already finished, no observer is created. The caller latches the true
            // result.
            if (isBootWizardDone(context)) {
                return true
            }
            // The observer is stored before it is registered, so later reads of isBootComplete do
            // not register again.
            BootWizardObserver().also { observer = it }.register(context) {
                onBootWizardFinished()
            }
        }
        return false
    }

    /**
     * changeCallback处理，分发至多端
     */
    private fun onBootWizardFinished() {
        // A change can arrive while setup is still unfinished, for example when only one of the
        // two settings has flipped, so the state is read again.
        if (isBootWizardDone(context)) {
            GCPLog.i("BootWizardHelper", "onBootWizardStateChanged, finished.")
            bootFinished.set(true)
            // Callbacks run on the notifying thread before unregistering, and clearing afterwards
            // makes each stored callback run at most once.
            callbacks.forEach { it.invoke() }
            observer?.unregister(context)
            observer = null
            callbacks.clear()
        } else {
            GCPLog.i("BootWizardHelper", "onBootWizardStateChanged, but still not finished.")
        }
    }

    /**
     * Once either path has set bootFinished, reads return true without touching settings or
     * observers.
     */
    val isBootComplete
        get() = if (bootFinished.get()) {
            true
        } else {
            observeBootWizard().also {
                // The flag is latched only when the direct check found setup done. Otherwise an
                // observer now waits for changes.
                if (it) bootFinished.set(true)
            }
        }

    fun addCompletionCallback(callback: () -> Unit) {
        callbacks.add(callback)
    }

    companion object
}
