/*
 * Builds the four config codes of one app id, each "<Kind>_<appId>" with "_test" added in the test
 * environment, and gives them to BaseControl as its default configs. Each subscribe method asks
 * configCtrl for a service of its code, subscribes on the io scheduler and keeps the Disposable in
 * subscriptions. The event rule code is public so its owner can subscribe it and keep
 * eventRuleDisposable itself.
 */
package com.oplus.nearx.track.internal.remoteconfig.control

import com.heytap.nearx.tangramconfig.observable.Disposable
import com.heytap.nearx.tangramconfig.observable.Observable
import com.heytap.nearx.tangramconfig.observable.Scheduler
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.AppConfigEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.AppConfigFlexibleEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity

/**
 * The cloud configs of one app id, its own product: the upload settings, the flexible switches,
 * the event rules (which RemoteAppConfigManager subscribes itself) and the event black list; the
 * test environment reads the "_test" configs.
 */
class AppConfigControl(appId: Long, testEnv: Boolean) :
    BaseControl(true, appId.toString(), GlobalConfigHelper.getRegion()) {
    /**
     * For example, app id 1001 in the test environment gives "AppConfig_1001_test".
     */
    private val suffix = if (testEnv) "_test" else ""
    private val appConfigCode = "AppConfig_$appId$suffix"
    private val appConfigFlexibleCode = "AppConfigFlexible_$appId$suffix"
    private val eventBlacklistCode = "EventBlacklist_$appId$suffix"
    val eventRuleConfigCode = "EventRule_$appId$suffix"
    var eventRuleDisposable: Disposable? = null
    /**
     * Entries may be null, because a null getData makes the safe-call chain add null.
     */
    private val subscriptions = ArrayList<Disposable?>()

    override fun getDefaultConfigs(): ArrayList<String> =
        arrayListOf(appConfigCode, appConfigFlexibleCode, eventRuleConfigCode, eventBlacklistCode)

    /** an app config with no row yet answers the defaults */
    fun subscribeAppConfig(subscriber: (AppConfigEntity) -> Unit) {
        // An empty row list falls back to a default AppConfigEntity, so the subscriber always gets
        // one object. Errors go to the closure, not to the subscriber.
        subscriptions += configCtrl.create(IAppConfigService::class.java, appConfigCode, 1).getData()
            ?.subscribeOn(Scheduler.io())
            ?.subscribe({ subscriber(it.firstOrNull() ?: AppConfigEntity()) }, AppConfigControlSubscribeAppConfigEntityControlClosure)
    }

    fun subscribeAppConfigFlexible(subscriber: (AppConfigFlexibleEntity) -> Unit) {
        subscriptions += configCtrl.create(IAppConfigFlexibleService::class.java, appConfigFlexibleCode, 1).getData()
            ?.subscribeOn(Scheduler.io())
            ?.subscribe({ subscriber(it.firstOrNull() ?: AppConfigFlexibleEntity()) }, AppConfigControlSubscribeAppConfigFlexibleEntityControlClosure)
    }

    /**
     * The black list reaches the subscriber as the whole row list, including when it is empty,
     * with no default row.
     */
    fun subscribeEventBlacklist(subscriber: (List<EventBlackEntity>) -> Unit) {
        subscriptions += configCtrl.create(IEventBlackService::class.java, eventBlacklistCode, 1).getData()
            ?.subscribeOn(Scheduler.io())
            ?.subscribe(subscriber, AppConfigControlSubscribeBlackEntityControlClosure)
    }
}

/**
 * configCtrl.create takes these service types to produce the data sources of the three codes. Each
 * getData may answer null.
 */
internal interface IAppConfigService {
    fun getData(): Observable<List<AppConfigEntity>>?
}

internal interface IAppConfigFlexibleService {
    fun getData(): Observable<List<AppConfigFlexibleEntity>>?
}

internal interface IEventBlackService {
    fun getData(): Observable<List<EventBlackEntity>>?
}
