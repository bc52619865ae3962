/*
 * Receives cloud config entries for the switch file and passes replaceAll one SwitchBean per
 * entry, built from the entry's name and value. Any database error is logged and dropped.
 */
package app.teltavel.sync

import com.oplus.ums.common.env.UmsEnv
import com.garsatia.teltavel.datamanager.database.TeltaVelDatabase
import com.garsatia.teltavel.dataproducer.bean.SwitchBean
import com.garsatia.server.lifemanager.cloudconfig.CloudConfigCallback
import com.garsatia.server.lifemanager.cloudconfig.ConfigData

object TeltaVelSwitchUpdater : CloudConfigCallback {

    override fun getFileName(): String = "ai_flow_switch"

    override fun onConfigUpdated(list: List<ConfigData>) {
        logI("onListUpdated ConfigDataList = $list")
        runCatching {
            val switchList = mutableListOf<SwitchBean>()
            list.forEach {
                switchList.add(SwitchBean(it.name, it.value))
            }
            // An empty config list is passed on as an empty switch list.
            TeltaVelDatabase.getInstance(UmsEnv.applicationContext).getGroupDao()
                .replaceAll(switchList)
        }.onFailure {
            logE("onListUpdated error: ${it.message}")
        }
    }

    override fun clearConfig() {
    }
}
