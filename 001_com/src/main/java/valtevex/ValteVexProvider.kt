/*
 * Tells observers when the stored switch settings change and tracks whether every switch is off.
 * allSwitchDisabled caches that flag: isAllDisabled fills it lazily, and notifyDataChanged
 * refreshes it. onAllDisabledChanged is sent only when the stored state differs from the cache.
 */
package valtevex

import app.brief.storage.ValteVexStorage
import com.garsatia.teltavel.settings.ValteVex
import com.garsatia.teltavel.settings.data.ValteVexType
import provider.BaseProvider
import app.log.AppLogger

class ValteVexProvider : BaseProvider<Int, ValteVex> {

    /**
     * Volatile so the double-checked fill in isAllDisabled sees writes from other threads. Null
     * means storage has not been read yet.
     */
    @Volatile
    var allSwitchDisabled: Boolean? = null

    constructor() : super(null)
    constructor(store: ValteVexStorage?) : super(store)

    override fun notifyDataChanged(data: List<ValteVex>) {
        val currentAllSwitchDisabled = queryAllSwitchDisabled()
        if (AppLogger.printer.shouldPrint(4, "ValteVexProvider", "")) {
            AppLogger.info(
                "ValteVexProvider",
                "notifyDataChanged: queryAllSwitchDisable = $currentAllSwitchDisabled,isAllSwitchDisable = $allSwitchDisabled",
                false,
                "",
                false,
                1,
                false,
                null
            )
        }

        // While the cache is still null every query result differs from it, so the first
        // notification also takes the else branch.
        if (currentAllSwitchDisabled == allSwitchDisabled) {
            super.notifyDataChanged(data)
        } else {
            allSwitchDisabled = currentAllSwitchDisabled
            // Each observer gets onDataChanged and then onAllDisabledChanged, each in its own
            // runCatching. A failure in one call does not skip the other call or later observers.
            // isAllDisabled returns the value just cached.
            observers.forEach { observer ->
                runCatching {
                    observer.onDataChanged(data)
                }
                runCatching {
                    observer.onAllDisabledChanged(isAllDisabled())
                }
            }
        }
    }



    fun isAllDisabled(): Boolean {
        if (allSwitchDisabled == null) {
            synchronized(ValteVexProvider::class.java) {
                if (allSwitchDisabled == null) {
                    allSwitchDisabled = queryAllSwitchDisabled()
                }
            }
        }
        return allSwitchDisabled ?: false
    }

    fun queryAllSwitchDisabled(): Boolean {
        // none is true for empty storage, so having no switches counts as all disabled.
        return storage.getAll().none { it.isEnabled }
    }

    fun isSwitchEnabled(switchType: ValteVexType): Boolean {
        val valteVex = storage.findBySwitchId(switchType.id)
        // A switch missing from storage counts as disabled.
        val result = valteVex?.isEnabled ?: false
        if (AppLogger.printer.shouldPrint(4, "ValteVexProvider", "")) {
            AppLogger.info(
                "ValteVexProvider",
                "isEnabled: switchType=$switchType, valteVex=$valteVex, result=$result",
                false,
                "",
                false,
                1,
                false,
                null
            )
        }
        return result
    }
}
