/*
 * Listens for package broadcasts and acts only for three package names. For the health package it
 * forces a fresh health fluid export check in CommonUtils2. For the other two it schedules a
 * settings sync through a Handler on the main looper. The Handler debounces: each broadcast
 * cancels any pending sync message and posts a new one 2000 ms out, and the sync itself runs on
 * ThreadPools, not on the main thread.
 */
package com.oplus.ums.content.switchs

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.thread.ThreadPools
import com.oplus.ums.common.utils.CommonUtils2

class SettingsPackageReceiver : BroadcastReceiver() {

    companion object{
        const val DEFAULT_CODE = 0
        private const val MSG_SYNC_SETTINGS = 1001
    }

    val handler = SettingsPackageHandler(Looper.getMainLooper())

    override fun onReceive(context: Context?, intent: Intent?) {
        // 去掉 "package:" 前缀得到包名
        val packageName = intent?.dataString?.substring(8) ?: return
        // Broadcasts for any other package, and actions other than the four below, are ignored.
        if (packageName == "com.coloros.assistantscreen"
            || packageName == "com.coloros.sceneservice"
            || packageName == "com.heytap.health.international") {
            LogUtils2.d(tag = "SettingsPackageReceiver", message = "onReceive, ${intent.action}")

            when (intent.action) {
                Intent.ACTION_PACKAGE_REPLACED,     // 覆盖安装
                Intent.ACTION_PACKAGE_DATA_CLEARED, // 数据清除
                Intent.ACTION_PACKAGE_REMOVED,      // 安装包移除
                Intent.ACTION_PACKAGE_ADDED -> {    // 添加安装包
                    if (packageName == "com.heytap.health.international"){
                        // Called for its refresh side effect; the returned value is not used.
                        CommonUtils2.isHealthFluidExportEnabled(
                            context = context,
                            forceRefresh = true
                        )
                    }else {
                        // Example: three broadcasts 500 ms apart produce one sync, 2000 ms after
                        // the last one.
                        handler.removeMessages(MSG_SYNC_SETTINGS)
                        // 防止短时间内重复触发多次
                        handler.sendEmptyMessageDelayed(MSG_SYNC_SETTINGS, 2000)
                    }
                }
            }
        }
    }

    class SettingsPackageHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            if (msg.what == MSG_SYNC_SETTINGS) {
                // Runs the SETTING scene sync on a pool thread, with the primary executor passed
                // to SettingsSynchronizer.
                ThreadPools.execute {
                    SettingsSynchronizer(ThreadPools.primaryExecutor).sync(AwarenessScene.SETTING)
                }
            }
            super.handleMessage(msg)
        }
    }
}
