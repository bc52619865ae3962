/*
 * Watches connectivity broadcasts and starts a config update once the network type has stayed the
 * same for a short delay. onReceive records the new type and posts checkRunnable. The delay is 1
 * ms when nothing is stored locally (productVersion 0) and 10 s when networkChangeUpdateSwitch is
 * on. The runnable goes ahead only if the type still matches, and checkNetWorkChangeState then
 * decides from the DirConfig mode whether to call checkUpdate(true).
 */
package com.heytap.nearx.tangramconfig.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.api.NETWORK_UNKNOWN
import com.heytap.nearx.tangramconfig.datasource.DirConfig
import com.heytap.nearx.tangramconfig.device.DeviceInfo

class NetStateChangeReceiver(private val cloudConfigCtrl: TangramConfigCtrl, private val dirConfig: DirConfig) : BroadcastReceiver() {
    /**
     * 首次注册广播的时候忽略
     */
    private var ignoreFirst = false

    /**
     * This is the last type seen by onReceive. The delayed runnable compares against it to detect
     * a change during the wait.
     */
    private var currNetworkType = NETWORK_UNKNOWN

    private val checkRunnable = Runnable {
        val networkType = DeviceInfo.getNetworkType(cloudConfigCtrl.context!!)
        // Example: WIFI changes to MOBILE and back to WIFI within 10 s. currNetworkType becomes
        // WIFI again, so the MOBILE check fails here and nothing is fetched for it.
        if (currNetworkType == networkType) {
            cloudConfigCtrl.logger.log("NetStateChangeReceiver", "延时过后判断当前网络状态")
            checkNetWorkChangeState(networkType)
        }
    }

    private fun checkNetWorkChangeState(networkType: String) {
        // With no local config, an update is forced whatever the network-change mode.
        if (dirConfig.productVersion() == 0) {
            cloudConfigCtrl.logger.log("NetStateChangeReceiver", "本地没有配置,现在开始拉取... ...")
            cloudConfigCtrl.checkUpdate(true)
            return
        }

        // In mode 0 any known type triggers an update, in mode 1 only WIFI does, and any other
        // mode only logs.
        when (dirConfig.netWorkChangeState) {
            0 -> {
                if (networkType != "UNKNOWN") {
                    cloudConfigCtrl.logger.log("NetStateChangeReceiver", "$networkType")
                    cloudConfigCtrl.checkUpdate(true)
                }
            }
            1 -> {
                if (networkType == "WIFI") {
                    cloudConfigCtrl.logger.log("NetStateChangeReceiver", "$networkType")
                    cloudConfigCtrl.checkUpdate(true)
                }
            }
            else -> cloudConfigCtrl.logger.log("NetStateChangeReceiver", "当前网络更新类型：${dirConfig.netWorkChangeState}")
        }
    }

    override fun onReceive(context: Context?, intent: Intent) {
        if (!ignoreFirst) {
            ignoreFirst = true
            return
        }
        if (intent.action == "android.net.conn.CONNECTIVITY_CHANGE") {
            cloudConfigCtrl.logger.log("NetStateChangeReceiver", "监听到网络变化")
            val networkType = DeviceInfo.getNetworkType(context!!)
            // The listener hears every broadcast after the first, even when the type has not
            // changed.
            cloudConfigCtrl.configStateListener().onNetStateChanged(networkType)
            if (currNetworkType != networkType) {
                currNetworkType = networkType
                if (dirConfig.productVersion() == 0) {
                    // Handler() binds to the Looper of the thread running onReceive, and
                    // checkRunnable runs on that thread.
                    val handler = Handler()
                    handler.removeCallbacks(checkRunnable)
                    handler.postDelayed(checkRunnable, 1)
                } else if (cloudConfigCtrl.networkChangeUpdateSwitch) {
                    val handler = Handler()
                    handler.removeCallbacks(checkRunnable)
                    // With a local config, the 10 s wait lets the network settle before an update
                    // is tried.
                    handler.postDelayed(checkRunnable, 10000)
                }
            }
        }
    }
}
