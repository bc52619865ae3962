package com.oplus.nearx.track.internal.remoteconfig

import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.common.content.TrackEnv
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.GlobalConfigEntity
import com.oplus.nearx.track.internal.remoteconfig.control.GlobalConfigControl
import com.oplus.nearx.track.internal.utils.LogHelper
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The track SDK's global config, shared by every app id: the backup upload hosts and the NTP
 * server, from the cloud config of [GlobalConfigControl]. Each listener hears of every update.
 */
class RemoteGlobalConfigManager {
    companion object {
        /** the shortest upload interval an app's config may set, in ms */
        const val MIN_UPLOAD_INTERVAL_LIMIT = 5000L

        @JvmField
        @Volatile
        var initStarted = false

        @JvmField
        @Volatile
        var bizBackupDomain = ""

        @JvmField
        @Volatile
        var techBackupDomain = ""

        @JvmField
        @Volatile
        var balanceBackupDomain = ""

        @JvmField
        @Volatile
        var ntpServerAddress = ""

        val bizBackupUrl: String get() = bizBackupDomain
        val techBackupUrl: String get() = techBackupDomain

        /** the backup host of balance uploads */
        val serverUrl: String get() = balanceBackupDomain

        private val listeners = CopyOnWriteArrayList<RemoteConfigListener>()

        @Volatile
        private var config: GlobalConfigEntity? = null

        /** the last global config that came, null before the first */
        fun getConfig(): GlobalConfigEntity? = config

        /** subscribes to the global config if that was not done yet */
        fun loadConfig() = initConfig(false)

        @Volatile
        private var control: GlobalConfigControl? = null

        @JvmStatic
        fun addListener(listener: RemoteConfigListener) {
            listeners.addIfAbsent(listener)
        }

        /** subscribes to the global config once; [forceUpdate] asks the server for a newer one too */
        @JvmStatic
        @Synchronized
        fun initConfig(forceUpdate: Boolean) {
            val current = control ?: GlobalConfigControl(GlobalConfigHelper.env == TrackEnv.TEST).also {
                control = it
                it.subscribeControl(::onConfig)
            }
            if (forceUpdate) {
                current.checkUpdate()
            }
        }

        @JvmStatic
        fun requestGlobalConfig() {
            control?.checkUpdate() ?: initConfig(true)
        }

        fun notifyUpdate(type: Int, productId: String) {
            control?.onProductUpdated(type, productId)
        }

        private fun onConfig(list: List<GlobalConfigEntity>) {
            val entity = list.firstOrNull() ?: return
            config = entity
            LogHelper.logger.d("RemoteGlobalConfigManager", "global config updated: $entity")
            bizBackupDomain = entity.bizBackupDomain
            techBackupDomain = entity.techBackupDomain
            balanceBackupDomain = entity.balanceBackupDomain
            ntpServerAddress = entity.ntpServerAddress
            listeners.forEach { it.onConfigUpdated() }
        }
    }
}
