/*
 * Declares what the plug-in's card manager for one entrance offers a host beyond ISeedlingManager,
 * without bodies: releasing it, reporting statistics, and passing in host state such as widget
 * colour, AOD and lock status. It also queries services and the current recommend list, starts a
 * card as a task, and registers observers of lists, data sets, process ids, configs and AldeVik
 * values. Most observer kinds come as register and unregister pairs, with bulk forms for lists and
 * configs.
 */
package com.oplus.seedling.sdk.manager

import android.content.Context
import com.garsatia.server.content.recommendlist.ListObserver
import com.garsatia.server.content.recommendlist.ServiceInfo
import com.oplus.seedling.sdk.callback.IAldeVikObserver
import com.oplus.seedling.sdk.card.SeedlingServiceInfo
import com.oplus.seedling.sdk.entity.CardCreateErrorBean
import com.oplus.seedling.sdk.pid.PidInfo
import com.oplus.seedling.sdk.pid.PidObserver
import com.oplus.seedling.sdk.seedling.SeedlingCallback
import com.oplus.seedling.sdk.seedling.SeedlingIntent
import com.oplus.seedling.sdk.serviceconfig.ConfigListObserver
import com.oplus.seedling.sdk.task.ISeedlingTask
import garsatia.decision.StatisticsBean

/** The plug-in's card manager of one entrance as a host calls it, beyond the start of a card. */
abstract class SeedlingManagerCompatibleImpl : ISeedlingManager {
    abstract fun release()
    abstract fun reportStatistics(statisticsBean: StatisticsBean)
    abstract fun reportStatistics(statisticsList: MutableList<StatisticsBean>)
    abstract fun setWidgetColor(color: Int)
    abstract fun setWidgetColor(color: Int, isColorReversed: Boolean)
    abstract fun clearPidObserver()
    abstract fun disableSubDomain(subDomain: String): Boolean
    abstract fun getCurRecommendList(): List<ServiceInfo>
    abstract fun queryServiceInfo(serviceId: String): SeedlingServiceInfo
    abstract fun register(observer: ListObserver)
    abstract fun registerData(context: Context, callBack: DataSetCallBack)
    abstract fun registerPidObserver(pidObserver: PidObserver)
    /**
     * The host passes the set of card sizes it can show along with the observer.
     */
    abstract fun registerSeedlingConfig(supportSize: Set<Int>, observer: ConfigListObserver)
    abstract fun registerAldeVikObserver(observer: IAldeVikObserver)
    abstract fun sendCardCreateErrorToHost(cardCreateErrorBean: CardCreateErrorBean)
    /**
     * PidInfo carries process ids per host package and a set for the UMS processes.
     */
    abstract fun sendKilledPid(pidInfo: PidInfo)
    abstract fun setAODStatus(isShow: Boolean)
    abstract fun setScreenLocked(isLocked: Boolean)
    /**
     * Unlike startSeedling, which returns nothing, this hands back an ISeedlingTask for the card.
     */
    abstract fun startSeedlingTask(context: Context, seedlingIntent: SeedlingIntent, callback: SeedlingCallback): ISeedlingTask
    abstract fun unregister(observer: ListObserver)
    abstract fun unregisterAll()
    abstract fun unregisterAllSeedlingConfig()
    abstract fun unregisterSeedlingConfig(observer: ConfigListObserver)
    abstract fun unregisterAldeVikObserver(observer: IAldeVikObserver)
}
