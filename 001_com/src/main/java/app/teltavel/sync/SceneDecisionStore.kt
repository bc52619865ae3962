/*
 * Keeps the two lists in volatile fields, so a list newly assigned on one thread is seen by
 * others. Each fetch copies the current list, so adding to or removing from the returned copy
 * leaves the store's list as it is.
 */
package app.teltavel.sync

import com.garsatia.teltavel.dataproducer.bean.ServiceInfo

/**
 * 简报取用的场景决策服务：当前场景推荐的服务，以及长尾持久化服务。
 * 场景决策的结果由服务决策引擎给出；引擎未给出结果时两个列表都为空。
 */
class SceneDecisionStore : ChangeNotifier() {

    @Volatile
    var sceneServiceList: ArrayList<ServiceInfo> = ArrayList()

    @Volatile
    var persistentServiceList: ArrayList<ServiceInfo> = ArrayList()

    override fun getTag(): String = "SceneDecisionStore"

    override fun onActive() {}

    override fun onInactive() {}

    fun fetchSceneServiceList(): ArrayList<ServiceInfo> = ArrayList(sceneServiceList)

    fun fetchPersistentServiceList(): ArrayList<ServiceInfo> = ArrayList(persistentServiceList)
}
