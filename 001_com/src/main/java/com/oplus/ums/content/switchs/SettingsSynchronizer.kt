package com.oplus.ums.content.switchs

import com.garsatia.server.repository.util.SubdomainAuthenticationUtil
import com.oplus.ums.common.logger.LogUtils2
import java.util.concurrent.Executor

/**
 * Reads again, on [executor], the settings that the assistant and the scene service declare: their
 * sub-domain authorization meta-data and the sub-domains that the user granted (written from its
 * caller, [SettingsPackageReceiver], which runs it after one of their packages changed).
 */
class SettingsSynchronizer(private val executor: Executor) {

    fun sync(scene: AwarenessScene) {
        executor.execute {
            LogUtils2.d("SettingsSynchronizer", "sync, scene = $scene")
            SubdomainAuthenticationUtil.queryMetaDataFromAssistant()
            SubdomainAuthenticationUtil.queryMetaDataFromSceneservice()
            SubdomainAuthenticationUtil.querySceneserviceSupport()
        }
    }
}
