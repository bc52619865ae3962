/*
 * Keeps, for one entrance type, a set of DecisionObserver callbacks and one StaticSdk ListObserver
 * that passes each new service list on to all of them. Registering the first observer installs the
 * ListObserver with StaticSdk. Later registrations query StaticSdk at once and push the result to
 * every observer. Each delivered list is cached unfiltered in mRecommendList, then filtered by
 * DecisionHelper for the entrance and converted to decision ServiceInfo before observers receive
 * it. Where UMS is supported, the listener binds a UMS client on non-empty lists and schedules an
 * unbind five minutes after an empty one. Removing the last observer, or calling the
 * unregister-all method, detaches the listener from StaticSdk and clears both maps.
 */
package garsatia.decision

import android.content.Context
import com.garsatia.fundation.internal.track.ServiceDecisionTrackEvent
import com.garsatia.fundation.internal.track.TrackEventManager
import com.garsatia.fundation.internal.utils.ThreadUtils
import com.garsatia.server.content.recommendlist.ListObserver
import com.garsatia.server.content.recommendlist.ServiceInfo as StaticServiceInfo
import com.garsatia.server.content.sdk.StaticSdk
import com.oplus.pantanal.log.common.LogSink.LogSinkUtils
import ums.UmsSupportUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import garsatia.app.bean.Entrance

/**
 * @Descripttion 实例化对应entrance场景流，以便构建观察者列表
 */
class MultiInstanceDecisionAdapter(private val entranceType: Int, private val context: Context? = null) {
    //一个entrance，包含多个观察者
    private val entranceToOuterObserver = ConcurrentHashMap<Int, CopyOnWriteArraySet<DecisionObserver>>()

    /**
     * Holds the StaticSdk listener for the entrance. Whether this key is present is what
     * registerMultiInstanceDecisionListCallBack checks to choose between registering and querying,
     * so it must be removed whenever the StaticSdk registration is dropped.
     */
    private val entranceToInnerObserver = ConcurrentHashMap<Int, ListObserver>()
    /**
     * Holds the last list delivered to observers, stored before entrance filtering. It is empty
     * until the first notification and replaced whole on each one, including by an empty list.
     */
    private val mRecommendList by lazy {
        CopyOnWriteArrayList<StaticServiceInfo>()
    }
    /**
     * Created on the first StaticSdk registration where UMS is supported, then reused by later
     * registrations because the check is on null. Where UMS is not supported it stays null, and
     * the safe calls make every bind step do nothing.
     */
    private var bindClientHelper: BindClientHelper? = null

    /**
     * Holds the pending delayed unbind. Non-null means an unbind was scheduled and is pending or
     * has already run. Only a non-empty list clears it, so a run of empty lists schedules at most
     * one unbind.
     */
    private var unbindJob: Job? = null

    private fun addObserver(
        entranceToObserver: ConcurrentHashMap<Int, CopyOnWriteArraySet<DecisionObserver>>,
        entranceType: Int,
        observer: DecisionObserver
    ) {
        // getOrPut on a ConcurrentMap uses putIfAbsent, so concurrent first registrations share one set.
        val observers = entranceToObserver.getOrPut(entranceType) { CopyOnWriteArraySet<DecisionObserver>() }
        // This is a set add, so registering the same observer twice keeps one entry and the logged
        // count does not grow.
        observers.add(observer)
        LogSinkUtils.i(
            TAG,
            "addObserver, entranceType = $entranceType, observer count:${observers.size}"
        )
    }

    /**
     * 获取入口场景名
     * */
    private fun getEntranceName(): String {
        // The entrance name is used only in log text.
        return Entrance.findByType(entranceType).toString()
    }

    /**
     * 基于相同场景，分发给不同观察者，但具体该下发子集呢还是全量，由观察者自己去处理
     * */
    private fun notifyObserversByEntranceType(copyList: List<StaticServiceInfo>) {
        // Copies the list into a fresh one, so DecisionHelper gets a list separate from the one
        // cached by updateRecommendList.
        val multiInstList: CopyOnWriteArrayList<StaticServiceInfo> = CopyOnWriteArrayList()
        multiInstList.addAll(copyList)
        val entranceNameStr = getEntranceName()
        LogSinkUtils.d(
            TAG,
            "notifyObserversByEntranceType begin, entranceType:$entranceNameStr"
        )
        val observers = entranceToOuterObserver[entranceType]
        // Passed to the filter; if it holds any key afterwards, its JSON text becomes the single
        // entry of appId for the filter report, otherwise an empty appId list is reported.
        val specialListExtras = JSONObject()
        val listToEntrance = DecisionHelper.filterStaticServiceList(
            entranceType,
            multiInstList,
            observers?.size,
            specialListExtras
        )
        val appId = mutableListOf<String>()
        if (specialListExtras.length() > 0) {
            appId.add(specialListExtras.toString())
        }

        // The mapping runs once and the result is shared, so every observer receives the same list
        // instance. The final log reads its size, so the mapping also runs when there are no
        // observers.
        val listToEntranceDecision by lazy {
            listToEntrance.map {
                DecisionHelper.toDecisionServiceInfo(it, entranceType)
            }
        }
        // With no observer set for the entrance, nothing is delivered and no filter event is
        // reported, but notifyToObservers has already updated the cache.
        if (observers != null) {
            observers.forEach {
                it.onListChanged(listToEntranceDecision)
            }
            val event = TrackEventManager.getInstance().getServiceDecisionEvent(entranceType)
            // Reports the observer set size at this moment, together with appId from the filter
            // extras.
            ServiceDecisionTrackEvent.reportFilter(event, appId, observers.size)
            listToEntranceDecision.forEachIndexed { index, it ->
                LogSinkUtils.i(
                    TAG,
                    "notifyObserversByEntranceType entranceType:$entranceNameStr, finally to entrance serviceInfo, " +
                            "index:$index, totalSize:${listToEntranceDecision.size}, info:$it"
                )
            }
        }
        LogSinkUtils.i(
            TAG, "notifyObserversByEntranceType done, entranceType:$entranceNameStr," +
                    "total observer count = ${observers?.size ?: 0}, total service size = ${listToEntranceDecision.size}"
        )
    }

    /**
     * 全量传递给被观察者
     * */
    private fun notifyToObservers(copyList: List<StaticServiceInfo>) {
        //更新缓存的recommendList
        updateRecommendList(copyList)
        //通知保存的观察者
        notifyObserversByEntranceType(copyList)
    }

    /**
     * 查询StaticSdk
     * 将StaticSdk查询到的serviceInfo列表 转换分发给全量的observer，而后由observer自己的function方法对entrance等做抉择
     * @param recomdType         推荐类型
     */
    private fun queryAndNotify(recomdType: Int) {
        LogSinkUtils.i(TAG, "queryAndNotify,begin entrance = ${getEntranceName()}")
        TrackEventManager.getInstance().getServiceDecisionEvent(entranceType)
            .recordDecision(1)
        val copyList = queryMultiInstanceRecListToStaticSdk(recomdType)
        if (copyList.isEmpty()) {
            LogSinkUtils.e(TAG, "queryAndNotify, list from ums is empty!")
        } else {
            LogSinkUtils.i(
                TAG,
                "queryAndNotify, received data from ums,size = ${copyList.size}," +
                        "begin notify observers!",
                true
            )
        }
        // An empty result is still passed on: it replaces the cache with an empty list and goes
        // through the filter to any observers.
        notifyToObservers(copyList)
    }

    /**
     * 查询StaticSdk结果
     * */
    private fun queryMultiInstanceRecListToStaticSdk(recomdType: Int): List<StaticServiceInfo> {
        // Only this adapter's entranceType is queried; recordDecision(1) before and (2) after
        // mark the start and end of the StaticSdk call in tracking.
        val mutableList = StaticSdk.getInstance().list(
            mutableSetOf(entranceType), recomdType, true
        )
        TrackEventManager.getInstance().getServiceDecisionEvent(entranceType)
            .recordDecision(2)
        LogSinkUtils.i(
            TAG, "queryMultiInstanceRecListToStaticSdk from static sdk end,recomdType = $recomdType," +
                    "list size = ${mutableList.size},entranceType=${entranceType}",
            true
        )
        return mutableList
    }

    /**
     * 注册观察者
     * */
    private fun registerMultiInstanceObserverToStaticSdk(recomdType: Int) {
        val entranceNameStr = getEntranceName()
        // Service step 11 is recorded on each registration, and step 31 on each callback, on the
        // same per-entrance tracking event.
        TrackEventManager.getInstance().getServiceDecisionEvent(entranceType)
            .recordServiceStep(11)
        LogSinkUtils.i(
            TAG, "registerMultiInstanceObserverToStaticSdk, recomdType = $recomdType," +
                    "entrance = $entranceType",
            true
        )
        // Read once per registration and captured by the listener below, so the bind and unbind
        // branches follow the UMS support value at registration time, not at each callback.
        val isUmsSupport = UmsSupportUtils.isUmsSupport(context)
        if (isUmsSupport && bindClientHelper == null) {
            bindClientHelper = BindClientHelper(context)
        }
        // 方法名,用来区分调用处
        val methodName = "registerMultiInstanceObserverToStaticSdk"
        // StaticSdk列表变化时通知保存的观察者
        val staticObserver = ListObserver { copyList, _ ->
            LogSinkUtils.i(
                TAG,
                "onListChanged, initData size = ${copyList.firstOrNull()?.initData?.length} $entranceNameStr" +
                        " receive new list from staic sdk,list size = ${
                            DecisionHelper.getSimplifyServiceList(
                                copyList
                            )
                        }"
            )
            val event = TrackEventManager.getInstance().getServiceDecisionEvent(entranceType)
            if (event.processLists.isEmpty()) {
                //如果过程数据有没有，说明是重新来了一次,分布在场景：bindClient后listener的通知
                event.startEvent("ums_notity")
            }
            event.recordServiceStep(31)

            // Any Throwable from notifying observers is caught here so the UMS bind and unbind
            // steps below still run for this list.
            try {
                // 通知到观察者
                notifyToObservers(copyList)
            } catch (e: Throwable) {
            }

            // 进行桌面ums服务绑定
            if (isUmsSupport) {
                // The helper receives every list size, zero included.
                bindClientHelper?.setListSize(copyList.size)
                if (copyList.isNotEmpty()) {
                    // copyList不为空
                    // 取消unbind,每次返回有推荐文件才取消
                    unbindJob?.cancel()
                    unbindJob = null
                    LogSinkUtils.i(
                        TAG, "$methodName, start bind ums client isBound=${bindClientHelper?.isBound()}"
                    )
                    // Binding runs as a ThreadUtils task rather than on the callback thread, and
                    // isBound() is checked before the task is queued, not inside it.
                    if (bindClientHelper?.isBound() == false) {
                        ThreadUtils.execute {
                            bindClientHelper?.bindUmsClient(context)
                        }
                    }
                } else {
                    // copyList为空且unbindJob为空，才延时unbind
                    if (unbindJob == null) {
                        // The job runs in a new IO scope that is not tied to the adapter, and only
                        // a later non-empty list cancels it. Cancelling while it is in delay stops
                        // the unbind.
                        unbindJob = CoroutineScope(Dispatchers.IO).launch {
                            delay(
                                DELAY_TIME
                            )
                            // After DELAY_TIME with no non-empty list, a bound client is
                            // unbound; the next non-empty list binds it again.
                            if (bindClientHelper?.isBound() == true) {
                                LogSinkUtils.d(
                                    TAG,
                                    "$methodName, unbindClient, isBound=${bindClientHelper?.isBound()}"
                                )
                                bindClientHelper?.unbindUmsClient(context)
                            }
                        }
                    }
                }
            }
            if (copyList.isEmpty()) {
                LogSinkUtils.e(
                    TAG,
                    "list from static sdk is empty!"
                )
            }
        }
        // The listener is registered with StaticSdk before it is stored in
        // entranceToInnerObserver. From then on, the stored key makes later registrations query
        // instead of registering again.
        StaticSdk.getInstance().register(
            entranceType, recomdType, true, staticObserver
        )

        entranceToInnerObserver[entranceType] = staticObserver
        LogSinkUtils.i(
            TAG,
            "registerMultiInstanceObserverToStaticSdk done,entrance=$entranceNameStr"
        )
    }

    /**
     * Takes the entrance as a parameter, but every caller here passes this adapter's own
     * entranceType.
     */
    private fun unregisterEntranceTypeInStaticSdkObserver(entranceType: Int, recomdType: Int) {
        StaticSdk.getInstance().unregister(
            entranceType,
            recomdType,
            true
        )
    }

    /**
     * Clear and addAll run under the list's lock, which getCacheMultiInstanceRecommendList also
     * takes, so a reader never sees the list between the two steps.
     */
    private fun updateRecommendList(recommendList: List<StaticServiceInfo>) {
        synchronized(mRecommendList) {
            mRecommendList.clear()
            mRecommendList.addAll(recommendList)
        }
    }

    /**
     * Reads only the cache and makes no StaticSdk call. The snapshot is copied under the same lock
     * as updateRecommendList, then filtered for this entrance and converted, so before the first
     * notification it filters an empty snapshot.
     */
    fun getCacheMultiInstanceRecommendList(): List<ServiceInfo> {
        val snapshot: List<StaticServiceInfo> = synchronized(mRecommendList) { mRecommendList.toList() }
        return DecisionHelper.filterStaticServiceListByEntrance(snapshot, entranceType).map {
            DecisionHelper.toDecisionServiceInfo(it, entranceType)
        }
    }

    /**
     * Queries StaticSdk on the caller's thread each time and returns the filtered, converted
     * result. It does not touch the cache or notify observers, and tracking records decision step
     * 2 here but not step 1.
     */
    fun getCurMultiInstanceRecommendList(recomdType: Int): List<ServiceInfo> {
        val entranceNameStr = getEntranceName()
        LogSinkUtils.i(
            TAG,
            "getCurMultiInstanceRecommendList begin, entrance = $entranceNameStr"
        )
        val originStaticSdkList = queryMultiInstanceRecListToStaticSdk(recomdType)
        val resultList =
            DecisionHelper.filterStaticServiceListByEntrance(originStaticSdkList, entranceType)
                .map {
                    DecisionHelper.toDecisionServiceInfo(it, entranceType)
                }
        LogSinkUtils.i(
            TAG,
            "getCurMultiInstanceRecommendList end,entrance = $entranceNameStr,originList size = " +
                    "${originStaticSdkList.size},resultList size = ${resultList.size}"
        )
        return resultList
    }

    /**
     * The observer is added first. When a StaticSdk listener already exists, the immediate query
     * then delivers the current list to this observer along with all the others. On the first
     * registration nothing is delivered here, and the observer gets a list only when StaticSdk
     * calls the new listener.
     */
    fun registerMultiInstanceDecisionListCallBack(
        observer: DecisionObserver,
        recomdType: Int
    ) {
        val entranceNameStr = getEntranceName()
        LogSinkUtils.i(
            TAG,
            "registerMultiInstanceDecisionListCallBack begin,entrance=$entranceNameStr")
        addObserver(
            entranceToOuterObserver,
            entranceType, observer
        )
        TrackEventManager.getInstance().getServiceDecisionEvent(entranceType)
            .recordRecommend(entranceToOuterObserver[entranceType]?.size ?: 0,
                recomdType, "register_multi_instance")

        if (entranceToInnerObserver.containsKey(entranceType)) {
            queryAndNotify(recomdType)
            LogSinkUtils.i(
                TAG, "registerMultiInstanceDecisionListCallBack," +
                        "already register to staticSdk,entrance=${entranceNameStr},no more do it again."
            )
        } else {
            registerMultiInstanceObserverToStaticSdk(recomdType)
        }

        LogSinkUtils.i(
            TAG, "registerMultiInstanceDecisionListCallBack done," +
                    "entrance=${entranceNameStr}"
        )
    }

    /**
     * 取消注册
     * @param recomdType       推荐类型
     */
    fun unregisterAllMultiInstanceListCallback(recomdType: Int) {
        // There are three cases, depending on which maps hold the entrance. With no observer set,
        // the listener is unregistered from StaticSdk and dropped either way. With an observer set
        // but no listener, only the set is discarded, with no StaticSdk call. With both,
        // everything is removed and an observer count of 0 is tracked.
        if (!entranceToOuterObserver.containsKey(entranceType)) {
            LogSinkUtils.i(
                TAG, "unregisterAllMultiInstanceListCallback ,entrance= ${getEntranceName()}," +
                        "unregister entranceType = $entranceType in StaticSdk、entranceToOuterObserver and entranceToInnerObserver"
            )
            entranceToInnerObserver.remove(entranceType)
            unregisterEntranceTypeInStaticSdkObserver(entranceType, recomdType)
        } else if (!entranceToInnerObserver.containsKey(entranceType)) {
            entranceToOuterObserver.remove(entranceType)
            LogSinkUtils.i(
                TAG, "unregisterAllMultiInstanceListCallback ,entrance= ${getEntranceName()}," +
                        "not register"
            )
        } else {
            // Read before removal only so the log can show how many observers were dropped.
            val observers = entranceToOuterObserver[entranceType]
            unregisterEntranceTypeInStaticSdkObserver(entranceType, recomdType)
            entranceToInnerObserver.remove(entranceType)
            entranceToOuterObserver.remove(entranceType)
            TrackEventManager.getInstance().getServiceDecisionEvent(entranceType)
                .recordObserverEvent(0,
                    recomdType, "unregister_multi_instance")
            LogSinkUtils.i(
                TAG, "unregisterAllMultiInstanceListCallback entrance= ${getEntranceName()}," +
                        "remove $entranceType observer size = ${observers?.size}"
            )
        }
    }

    /**
     * 取消注册
     * @param observer       观察者
     * @param recomdType    推荐类型
     */
    fun unregisterMultiInstanceListCallback(
        observer: DecisionObserver, recomdType: Int
    ) {
        // Removes one observer. If none remain, or no set existed, the StaticSdk listener is
        // unregistered and both maps drop the entrance, so the next registration installs a new
        // listener and a new set.
        val observers = entranceToOuterObserver[entranceType]
        val removeResult = (observers?.remove(observer))
        LogSinkUtils.i(
            TAG,
            "unregisterMultiInstanceListCallback begin,entrance= ${getEntranceName()}," +
                    "remain observer count = ${observers?.size},removeResult = $removeResult"
        )
        if (observers == null || observers.isEmpty()) {
            unregisterEntranceTypeInStaticSdkObserver(entranceType, recomdType)
            entranceToInnerObserver.remove(entranceType)
            entranceToOuterObserver.remove(entranceType)
            LogSinkUtils.i(
                TAG, "unregisterMultiInstanceListCallback to static sdk,entrance= ${getEntranceName()}," +
                        "total observer count = ${observers?.size}"
            )
        } else {
            LogSinkUtils.i(
                TAG,
                "unregisterMultiInstanceListCallback " +
                        "do nothing,remain observer count = ${observers.size}"
            )
        }
        // Tracks the remaining count, which is null when no set existed for the entrance.
        TrackEventManager.getInstance().getServiceDecisionEvent(entranceType)
            .recordObserverEvent(observers?.size, recomdType,
                "unregister_multi_instance")
    }

    companion object {
        const val TAG = "MultiInstanceDecisionAdapter"
        /**
         * 5 * 60_000 = 300,000 ms, the five-minute wait before the empty-list unbind checks the
         * binding.
         */
        private const val DELAY_TIME = 5 * 60_000L
    }
}
