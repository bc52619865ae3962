/*
 * Sets up the card service plugin and tracks when its database migration finishes. init records
 * boot-wizard, main-switch and environment state in PluginEnvHost fields and forwards each one to
 * the host env proxy. Each proxy call is wrapped on its own, so a failure is logged and the later
 * settings are still sent. startDatabaseMigration starts the migration on IO, then either runs
 * init at once or waits through a closure that later runs init, sets isDatabaseMigrated and
 * notifies the split-install listeners. The listener list is shared state, locked on the list
 * itself, and it changes on GlobalScope coroutines.
 */
package com.oplus.pantanal.ums.cardservice

import androidx.window.embedding.PluginEnvTaskSupplier
import android.content.Context
import com.oplus.pantanal.ums.card.configuration.env.EnvMainSwitchListener
import com.oplus.pantanal.ums.card.configuration.env.PluginEnvHost
import com.oplus.pantanal.ums.cardservice.application.CardServiceApplication
import com.oplus.garsatia.ums.plugin.SplitInstallListener
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.switches.BootWizardHelper
import com.oplus.ums.common.switches.SwitchStatusFull
import com.oplus.ums.common.utils.TraceUtils
import com.oplus.ums.net.config.EnvSwitchConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object CardServicePluginManager {

    private const val TAG = "CardServicePluginManager"

    /**
     * Every access in this object synchronizes on the list itself, since ArrayList has no locking
     * of its own.
     */
    val splitInstallListeners: ArrayList<SplitInstallListener> = ArrayList<SplitInstallListener>()

    /**
     * Volatile, so a true written from a coroutine thread is seen by other threads without a lock.
     */
    @Volatile
    var isDatabaseMigrated: Boolean = false

    /**
     * Runs either on the caller's thread or later on a GlobalScope coroutine, depending on the
     * migration branch taken.
     */
    fun init(context: Context) {
        LogUtils2.info(TAG, "init")
        TraceUtils.begin("ums:CardServicePluginManager.init")
        CardServiceApplication().init(context)
        TraceUtils.end()

        TraceUtils.begin("ums:PluginEnvHost.initAndSet")
        // Returns whether the wizard has already finished. If it has not, a callback is queued
        // instead of telling the host now.
        val wizardFinished = BootWizardHelper.registerObserverIfNeeded()
        PluginEnvHost.wizardFinished = wizardFinished
        if (!wizardFinished) {
            // the host is told once the boot wizard has finished
            BootWizardHelper.finishedCallbacks.add(PluginEnvTaskSupplier(1) as () -> Unit)
        } else {
            // The safe call skips the host when there is no proxy, but the PluginEnvHost field
            // above still holds the state.
            runCatching {
                PluginEnvHost.getHostEnvProxy()?.setBootWizardFinished()
            }.onFailure {
                LogUtils2.e("PluginEnvHost", "setEnvConfig exception, $it")
            }
        }

        val mainSwitch = SwitchStatusFull.appMainSwitch
        val mainSwitchOn = mainSwitch.isOpen
        PluginEnvHost.mainSwitchOn = mainSwitchOn
        runCatching {
            PluginEnvHost.getHostEnvProxy()?.setAppMainSwitch(mainSwitchOn)
        }.onFailure {
            LogUtils2.e("PluginEnvHost", "setEnvConfig exception, $it")
        }
        val mainSwitchListener = EnvMainSwitchListener()
        mainSwitch.listeners.add(mainSwitchListener)
        // Applying the current value right after registering pushes the present state at once,
        // without waiting for the first change.
        mainSwitchListener.onSwitchChanged(mainSwitch.isOpen)

        // 2 is the test environment, 1 the release one
        val env = if (EnvSwitchConfig.isTestEnv()) 2 else 1
        PluginEnvHost.env = env
        runCatching {
            PluginEnvHost.getHostEnvProxy()?.setEnv(env)
        }.onFailure {
            LogUtils2.e("PluginEnvHost", "setEnvConfig exception, $it")
        }
        // Reads back the field just written, so the test base URL is sent only when isTestEnv
        // returned true.
        if (PluginEnvHost.env == 2) {
            runCatching {
                PluginEnvHost.getHostEnvProxy()?.setTestBaseUrl("https://card-test.example")
            }.onFailure {
                LogUtils2.e("PluginEnvHost", "setTestBaseUrl error: $it")
            }
        }
        LogUtils2.important(
            "PluginEnvHost",
            "initAndSet, env: ${PluginEnvHost.env}, main:${PluginEnvHost.mainSwitchOn}, wizard:${PluginEnvHost.wizardFinished}"
        )
        TraceUtils.end()
    }

    internal fun notifyInstallListeners() {
        // Listeners are called while the lock is held, so pending register or unregister
        // coroutines wait until every listener has run. A listener that throws is logged and the
        // rest are still called.
        synchronized(splitInstallListeners) {
            splitInstallListeners.forEach {
                runCatching {
                    it.onSplitInstalled()
                }.onFailure {
                    LogUtils2.error(TAG, "notifyInstallListeners: ${it.message}")
                }
            }
        }
    }

    fun startDatabaseMigration(context: Context) {
        TraceUtils.begin("ums:CardServicePluginManager.startDatabaseMigration")
        val databaseMigration = DatabaseMigration()
        TraceUtils.begin("ums:DatabaseMigration.startMigrate")
        // The migration runs asynchronously, so the status check below sees whatever state the
        // migration object holds at that moment.
        CoroutineScope(Dispatchers.IO).launch(block = DatabaseMigrationStartMigrateClosure(databaseMigration, context))
        TraceUtils.end()

        // Any status other than DOING is treated as finished.
        if (databaseMigration.status != DatabaseMigration.MigrationStatus.DOING) {
            LogUtils2.info(TAG, "dataBaseMigration finished, init")
            init(context)
            GlobalScope.launch { notifyInstallListeners() }
            isDatabaseMigrated = true
        } else {
            TraceUtils.begin("ums:CardServicePluginManager.startDatabaseMigration#2")
            LogUtils2.info(TAG, "wait")
            // Init is deferred until the wait closure calls back, so init runs once per call on
            // either branch.
            CoroutineScope(Dispatchers.IO).launch(
                block = DatabaseMigrationWaitTimeoutClosure(databaseMigration) {
                    GlobalScope.launch(block = CardServicePluginManagerStartDatabaseMigrationClosure1x1(context))
                }
            )
            TraceUtils.end()
        }
        TraceUtils.end()
    }

    /**
     * Duplicates are ignored. The add happens later on a coroutine, so the listener may not be in
     * the list yet when this returns.
     */
    fun registerSplitInstallListener(listener: SplitInstallListener) {
        GlobalScope.launch {
            synchronized(splitInstallListeners) {
                if (!splitInstallListeners.contains(listener)) {
                    splitInstallListeners.add(listener)
                } else {
                    LogUtils2.debug(TAG, "registerSplitInstallListener already contains listener, return!")
                }
            }
        }
    }

    /**
     * Removing a listener that is not registered only logs a warning.
     */
    fun unregisterSplitInstallListener(listener: SplitInstallListener) {
        GlobalScope.launch {
            synchronized(splitInstallListeners) {
                if (splitInstallListeners.contains(listener)) {
                    splitInstallListeners.remove(listener)
                } else {
                    LogUtils2.warn(TAG, "unregisterSplitInstallListener not contains listener, return!")
                }
            }
        }
    }
}
