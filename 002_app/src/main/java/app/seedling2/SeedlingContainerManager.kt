/*
 * Keeps a process-wide registry of SeedlingAdapter instances grouped by service id, and pushes
 * screen-lock, widget-color and AOD state to all of them. The setters write the latest value into
 * one of three MutableLiveData holders, and a forever-observer on each holder fans the value out
 * to every registered seedling. A seedling added later gets the stored values directly through
 * initWidget. The observers are attached when the registry goes from empty to one seedling and
 * detached when its last seedling is removed, together with the AppKillWatcher registry. Because
 * LiveData setValue and observeForever must run on the main thread, these calls belong there.
 */
package app.seedling2

import android.content.res.Configuration
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.oplus.seedling.common.log.SDPLog
import logging.LogHelper
import seedling.SeedlingAdapter
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

object SeedlingContainerManager {
    /**
     * Keys are service ids and values are the seedlings for that id; a key is removed once its
     * list is empty, so an empty map means no seedlings.
     */
    private val serviceMap by lazy {
        ConcurrentHashMap<String, ArrayList<SeedlingAdapter?>>()
    }

    /**
     * Each holder keeps the last value set, so seedlings added later can be brought up to date; it
     * stays null until the first set call.
     */
    private val screenLockedState by lazy { MutableLiveData<Boolean>() }

    private val widgetColorState by lazy { MutableLiveData<WidgetColorBean>() }

    private val aodStatusState by lazy { MutableLiveData<Boolean>() }

    private val screenLockedObserver = Observer<Boolean> { isScreenLocked ->
        for (seedling in getAllSeedlings()) {
            seedling.setScreenLocked(isScreenLocked)
        }
    }

    private val widgetColorObserver = Observer<WidgetColorBean> { widgetColorBeanData ->
        for (seedling in getAllSeedlings()) {
            seedling.setWidgetColor(widgetColorBeanData.color, widgetColorBeanData.isColorReversed)
        }
    }

    private val aodStatusObserver = Observer<Boolean> { isAod ->
        for (seedling in getAllSeedlings()) {
            seedling.setAODStatus(isAod)
        }
    }

    @JvmStatic
    fun addSeedling(seedling: SeedlingAdapter) {
        // This must run before the insert: isEmpty is still true only for the first seedling, so
        // observers are attached once rather than on every add.
        registerObservers()
        val serviceId = seedling.getServiceId()
        val seedlingList = serviceMap[serviceId] ?: arrayListOf<SeedlingAdapter?>()
        // Pushes the current state before the seedling joins the list; observeForever may deliver
        // a stored value at registration, while the new seedling is not yet in the map.
        initWidget(seedling)
        // Adding the same adapter twice stores it twice, and it then receives each update twice.
        seedlingList.add(seedling)
        serviceMap[serviceId] = seedlingList
    }

    @JvmStatic
    fun removeSeedling(seedling: SeedlingAdapter) {
        val serviceId = seedling.getServiceId()
        val seedlingList = serviceMap[serviceId]
        // Removes one occurrence; an unknown adapter or service id leaves the map unchanged.
        seedlingList?.remove(seedling)
        if (seedlingList?.isEmpty() == true) {
            serviceMap.remove(serviceId)
        }
        // Runs after removal, so the observers are detached only when this call emptied the map.
        unregisterObservers()
    }

    @JvmStatic
    fun isEmpty(): Boolean = serviceMap.values.isEmpty()

    @JvmStatic
    fun setScreenLocked(isScreenLocked: Boolean) {
        screenLockedState.value = isScreenLocked
    }

    @JvmStatic
    fun setWidgetColor(color: Int, colorReversed: Boolean) {
        widgetColorState.value = WidgetColorBean(color, colorReversed)
    }

    @JvmStatic
    fun setAodStatus(isAod: Boolean) {
        aodStatusState.value = isAod
    }

    @JvmStatic
    fun notifyServices(serviceList: List<String>?, type: Long) {
        // A null list does nothing, and names with no registered seedlings are skipped.
        serviceList?.forEach { serviceName ->
            serviceMap[serviceName]?.forEach {
                it?.showAbnormalUi(type)
            }
        }
    }

    @JvmStatic
    fun dispatchTrimMemory(level: Int) {
        serviceMap.values?.forEach { it?.forEach { seedling -> seedling?.onTrimMemory(level) } }
    }

    fun dispatchConfigurationChanged(newConfig: Configuration) {
        serviceMap.values?.forEach { it?.forEach { seedling -> seedling?.dispatchConfigurationChanged(newConfig) } }
    }

    private fun initWidget(seedling: SeedlingAdapter) {
        // Each null state is logged and skipped instead of pushed, so the seedling keeps its own
        // default for that value.
        val locked = screenLockedState.value
        if (locked != null) {
            seedling.setScreenLocked(locked)
        } else {
            with(LogHelper) { SDPLog.e("SeedlingContainerManager", "initWidget error, because locked is null") }
        }
        val widgetColorBean = widgetColorState.value
        if (widgetColorBean != null) {
            seedling.setWidgetColor(widgetColorBean.color, widgetColorBean.isColorReversed)
        } else {
            with(LogHelper) { SDPLog.e("SeedlingContainerManager", "initWidget error, because widgetColorBean is null") }
        }
        val aodStatus = aodStatusState.value
        if (aodStatus != null) {
            seedling.setAODStatus(aodStatus)
        } else {
            with(LogHelper) { SDPLog.e("SeedlingContainerManager", "initWidget error, because aodStatus is null") }
        }
    }

    private fun getAllSeedlings(): List<SeedlingAdapter> {
        // Flattens all service lists and drops null entries, e.g. {a:[s1,null], b:[s2]} gives [s1,
        // s2].
        return serviceMap.values
            .filterNot { it.isNullOrEmpty() }
            .flatMap { it }
            .mapNotNull { it }.also {
                if (it.isEmpty()) {
                    with(LogHelper) { SDPLog.e("SeedlingContainerManager", "seedlings is empty") }
                }
            }
    }

    private fun registerObservers() {
        if (isEmpty()) {
            AppKillWatcher.seedlingRegistry.register()
            screenLockedState.observeForever(screenLockedObserver)
            widgetColorState.observeForever(widgetColorObserver)
            aodStatusState.observeForever(aodStatusObserver)
        }
    }

    private fun unregisterObservers() {
        if (isEmpty()) {
            AppKillWatcher.seedlingRegistry.unregister()
            screenLockedState.removeObserver(screenLockedObserver)
            widgetColorState.removeObserver(widgetColorObserver)
            aodStatusState.removeObserver(aodStatusObserver)
        }
    }

    /**
     * Widget color state pushed to every registered seedling
     * @property color the widget color
     * @property isColorReversed whether the color is reversed
     */
    data class WidgetColorBean(var color: Int, var isColorReversed: Boolean)
}
