/*
 * Relays config-update callbacks to every registered listener. Each callback dispatches
 * asynchronously, so the caller is not blocked by listener work, and iterates a
 * CopyOnWriteArrayList, whose iterator works on a snapshot, so listeners added during a dispatch
 * take effect from the next event. Three of the four callbacks catch and discard a listener's
 * Throwable so the remaining listeners are still called.
 */
package com.heytap.nearx.tangramconfig.impl

import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.api.CheckUpdateStatus
import com.heytap.nearx.tangramconfig.api.IConfigUpdateListener
import com.heytap.nearx.tangramconfig.bean.CheckupdateInfo
import com.heytap.nearx.tangramconfig.bean.ConfigVersionInfo
import com.heytap.nearx.tangramconfig.observable.Scheduler
import com.heytap.nearx.tangramconfig.util.ThreadUtil
import java.util.concurrent.CopyOnWriteArrayList

class InnerConfigUpdateListener(val controller: TangramConfigCtrl) : IConfigUpdateListener {
    /**
     * Copy-on-write list, so iteration needs no lock while addConfigUpdateListener runs
     * concurrently.
     */
    private val updateListeners: CopyOnWriteArrayList<IConfigUpdateListener> = CopyOnWriteArrayList()
    override fun addConfigUpdateListener(updateListener: IConfigUpdateListener) {
        // A listener already present (by equals) is not added again.
        if (updateListeners != null && !updateListeners.contains(updateListener)) {
            updateListeners.add(updateListener)
        }
    }

    override fun onCheckUpdateStatus(status: CheckUpdateStatus) {
        // Runs on the thread pool; a throwing listener is ignored and the loop moves on.
        ThreadUtil.executeInThreadPool {
            for (updateListener in updateListeners) {
                try {
                    updateListener.onCheckUpdateStatus(status)
                } catch (t: Throwable) {
                }
            }
        }
    }

    override fun onConfigUpdateAfter(state: ConfigVersionInfo) {
        ThreadUtil.executeInThreadPool {
            for (updateListener in updateListeners) {
                try {
                    updateListener.onConfigUpdateAfter(state)
                } catch (t: Throwable) {
                }
            }
        }
    }

    override fun onConfigUpdateFailed(state: ConfigVersionInfo) {
        // Dispatches through Scheduler.executeIO rather than the ThreadUtil pool used by the other
        // callbacks.
        Scheduler.executeIO {
            for (updateListener in updateListeners) {
                updateListener.onConfigUpdateFailed(state)
            }
        }
    }

    override fun onConfigUpdateProgress(checkupdateInfo: CheckupdateInfo, configVersionInfo: ConfigVersionInfo) {
        ThreadUtil.executeInThreadPool {
            for (updateListener in updateListeners) {
                try {
                    updateListener.onConfigUpdateProgress(checkupdateInfo, configVersionInfo)
                } catch (t: Throwable) {
                }
            }
        }
    }
}
