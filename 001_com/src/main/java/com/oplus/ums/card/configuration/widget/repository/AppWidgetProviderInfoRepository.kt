/*
 * Keeps the list of installed app widget providers in a BehaviorSubject and updates it as packages
 * change. Construction loads the full list with WidgetListLoader on the I/O executor and publishes
 * it on the main dispatcher, or publishes an empty list if loading fails. It then subscribes to
 * the hidden-package and package-state change streams, whose handlers also run on that dispatcher.
 * Each handlePackage method copies the latest list, edits the copy using widgetConfigService
 * results filtered by packageHiddenChecker, and publishes it, so getWidgetProviders and
 * subscribers see whole replacement lists.
 */
package com.oplus.ums.card.configuration.widget.repository

import android.appwidget.AppWidgetProviderInfo
import com.oplus.garsatia.ums.cardservice.valueobject.policy.ConsumerForwarder
import com.oplus.garsatia.ums.cardservice.valueobject.policy.ConsumerRelay
import com.oplus.pantanal.ums.cardservice.domain.CardEventHandler
import com.oplus.ums.card.common.observer.CardChangeEvent
import com.oplus.ums.card.common.observer.CardObserverRegistry
import com.oplus.ums.card.common.observer.PackageChangeEvent
import com.oplus.ums.card.common.observer.HiddenPackageStore
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.CollectionUtils
import com.oplus.ums.card.common.thread.CardExecutorHolder
import com.oplus.ums.card.common.thread.CardThreadHolder
import com.oplus.ums.card.configuration.WidgetListProvider
import com.oplus.ums.card.configuration.WidgetProviderQuery
import com.oplus.ums.card.configuration.data.ConfigEventHandler
import com.oplus.ums.card.configuration.data.ConfigFilterLambda
import com.oplus.ums.card.configuration.repository.PackageChangeErrorHandler
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.internal.observers.LambdaObserver
import io.reactivex.internal.operators.observable.ObservableFromCallable
import io.reactivex.internal.operators.observable.ObservableTimeInterval
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.Timed
import io.reactivex.subjects.BehaviorSubject
import org.koin.core.component.KoinComponent
import org.koin.mp.KoinPlatformTools
import java.util.concurrent.TimeUnit

@Suppress("UNCHECKED_CAST")
class AppWidgetProviderInfoRepository : WidgetListProvider, KoinComponent {
    /**
     * Each dependency is looked up by its closure on the first .value access, in Koin's default
     * lazy mode; init reads the executor, the dispatcher and both observers straight away.
     */
    val ioThreadProvider: Lazy<CardExecutorHolder> = lazy(KoinPlatformTools.defaultLazyMode(),
            AppWidgetProviderRepositorySpecialInlinedInjectDefaultClosure(this)) as Lazy<CardExecutorHolder>

    val mainThreadProvider: Lazy<CardThreadHolder> = lazy(KoinPlatformTools.defaultLazyMode(),
            AppWidgetProviderRepositorySpecialInlinedInjectDefaultClosure2(this)) as Lazy<CardThreadHolder>

    val widgetConfigService: Lazy<WidgetProviderQuery> = lazy(KoinPlatformTools.defaultLazyMode(),
            AppWidgetProviderRepositorySpecialInlinedInjectDefaultClosure3(this)) as Lazy<WidgetProviderQuery>

    val packageStateObserver: Lazy<CardObserverRegistry> = lazy(KoinPlatformTools.defaultLazyMode(),
            AppWidgetProviderRepositorySpecialInlinedInjectDefaultClosure4(this)) as Lazy<CardObserverRegistry>

    val packageHiddenChecker: Lazy<HiddenPackageStore> = lazy(KoinPlatformTools.defaultLazyMode(),
            AppWidgetProviderRepositorySpecialInlinedInjectDefaultClosure5(this)) as Lazy<HiddenPackageStore>

    /**
     * Holds the latest full list; its value stays null until the first emission, and
     * getWidgetProviders maps that null to an empty list.
     */
    val installedWidgetsSubject: BehaviorSubject<List<AppWidgetProviderInfo>>

    init {
        // Created before any subscription because the load result and the handlers publish into
        // it.
        installedWidgetsSubject = BehaviorSubject.create()
        CardLogger.d("AppWidgetProviderInfoRepository", "init")
        // The callable runs on the I/O executor and its list reaches onNext on the main
        // dispatcher; an error goes to RepositoryCallbackFunction kind 0, which logs it and
        // publishes an empty list instead.
        ObservableFromCallable(WidgetListLoader(this))
            .subscribeOn(ioThreadProvider.value.getExecutor())
            .observeOn(mainThreadProvider.value.getDispatcher())
            .subscribe(LambdaObserver(Consumer<List<AppWidgetProviderInfo>> { installedWidgetsSubject.onNext(it) },
                ConsumerForwarder(1) { RepositoryCallbackFunction(this, 0)(it) }, Functions.EMPTY_ACTION, Functions.emptyConsumer()))
        packageHiddenChecker.value.getChangeSubject()
            .subscribeOn(ioThreadProvider.value.getExecutor())
            .observeOn(mainThreadProvider.value.getDispatcher())
            .subscribe(LambdaObserver(Consumer<CardChangeEvent> { CardEventHandler(this, 1)(it) },
                ConsumerRelay(1) { PackageChangeErrorHandler()(it as Throwable) }, Functions.EMPTY_ACTION, Functions.emptyConsumer()))
        val changeSubject = packageStateObserver.value.getChangeSubject()
        val unit: TimeUnit = TimeUnit.MILLISECONDS
        // The computation scheduler supplies the clock for the intervals, but the subscriber
        // unwraps each Timed with value() and passes only the event to ConfigEventHandler with
        // kind 2.
        val scheduler = Schedulers.computation() ?: throw NullPointerException("scheduler is null")
        // Pairs each change with the time elapsed since the previous one
        ObservableTimeInterval(changeSubject, unit, scheduler)
            .subscribeOn(ioThreadProvider.value.getExecutor())
            .observeOn(mainThreadProvider.value.getDispatcher())
            .subscribe(LambdaObserver(Consumer<Timed<PackageChangeEvent>> { ConfigEventHandler(this, 2)(it.value()) },
                ConsumerRelay(1) { PackageChangeErrorHandler()(it as Throwable) }, Functions.EMPTY_ACTION, Functions.emptyConsumer()))
    }

    override fun getWidgetProviders(): List<AppWidgetProviderInfo> = installedWidgetsSubject.value ?: emptyList()

    /**
     * Because this is a BehaviorSubject, a new subscriber first receives the latest list and then
     * every later one.
     */
    override fun getWidgetUpdateSubject(): BehaviorSubject<List<AppWidgetProviderInfo>> = installedWidgetsSubject

    /**
     * Appends the package's widgets whose provider package is not hidden to a copy of the current
     * list and publishes the copy. Nothing is published if the query or the filtered list is
     * empty. Example: 10 cached, 3 found and 1 hidden gives a published list of 12.
     */
    fun handlePackageAdded(packageName: String?) {
        val addWidgetList: List<AppWidgetProviderInfo> = widgetConfigService.value
            .getWidgetsForPackage(packageName, null)
        if (addWidgetList.isEmpty()) {
            CardLogger.d("AppWidgetProviderInfoRepository", "handlePackageAdded, empty widget")
            return
        }
        val visibleWidgetList: MutableList<AppWidgetProviderInfo> = ArrayList<AppWidgetProviderInfo>()
        for (widgetInfo: AppWidgetProviderInfo in addWidgetList) {
            val pkg: String = widgetInfo.provider.packageName
            if (!packageHiddenChecker.value.isPackageHidden(pkg)) {
                visibleWidgetList.add(widgetInfo)
            }
        }
        if (visibleWidgetList.isEmpty()) {
            CardLogger.d("AppWidgetProviderInfoRepository", "handlePackageAdded, app is hide")
            return
        }
        // Edits a copy so that the list object already emitted is not changed under its
        // subscribers.
        val curWidgetList: MutableList<AppWidgetProviderInfo> = getWidgetProviders().toMutableList()
        CardLogger.d("AppWidgetProviderInfoRepository", "handlePackageAdded, curWidgetCount:${curWidgetList.size}, addWidgetSize:${visibleWidgetList.size}")
        curWidgetList.addAll(visibleWidgetList)
        installedWidgetsSubject.onNext(curWidgetList)
    }

    /**
     * Removes every cached entry that a ConfigFilterLambda accepts. The lambda is built from the
     * package name, or from an empty string when the name is null. The copy is published only when
     * removeIf removed something, so packages without cached widgets cause no emission.
     */
    fun handlePackageRemoved(packageName: String?) {
        val installedCache: MutableList<AppWidgetProviderInfo> = getWidgetProviders().toMutableList()
        val removePredicate: FunctionPredicate = FunctionPredicate(0, ConfigFilterLambda(packageName ?: "", 2))
        val removed: Boolean = installedCache.removeIf(removePredicate)
        if (removed.not()) {
            return
        }
        CardLogger.d("AppWidgetProviderInfoRepository", "handlePackageRemoved, installedCacheSize:${installedCache.size}")
        installedWidgetsSubject.onNext(installedCache)
    }

    /**
     * Swaps the package's cached entries for the visible widgets from a fresh query. The result is
     * published only if CollectionUtils.isSameElements finds it differs from the old list.
     * Example: 10 cached entries, 2 of them accepted by the filter, plus 3 visible results gives
     * 11.
     */
    fun handlePackageReplaced(packageName: String?) {
        val addWidgetList: List<AppWidgetProviderInfo> = widgetConfigService.value
            .getWidgetsForPackage(packageName, null)
        val oldWidgetList: List<AppWidgetProviderInfo> = getWidgetProviders()
        val curWidgetList: MutableList<AppWidgetProviderInfo> = oldWidgetList.toMutableList()
        curWidgetList.removeIf(PredicateAdapter(ConfigFilterLambda(packageName ?: "", 2)))
        val visibleWidgetList: MutableList<AppWidgetProviderInfo> = ArrayList<AppWidgetProviderInfo>()
        for (widgetInfo: AppWidgetProviderInfo in addWidgetList) {
            val pkg: String = widgetInfo.provider.packageName
            if (!packageHiddenChecker.value.isPackageHidden(pkg)) {
                visibleWidgetList.add(widgetInfo)
            }
        }
        if (visibleWidgetList.isEmpty()) {
            CardLogger.d("AppWidgetProviderInfoRepository", "handlePackageReplaced, app is hide")
            return
        }
        // This adds only the visible subset of the query result.
        curWidgetList.addAll(visibleWidgetList)
        val isEqual: Boolean = CollectionUtils.isSameElements(curWidgetList, oldWidgetList)
        if (isEqual) {
            CardLogger.d("AppWidgetProviderInfoRepository", "handlePackageReplaced, not change.")
            return
        }
        installedWidgetsSubject.onNext(curWidgetList)
    }
}
