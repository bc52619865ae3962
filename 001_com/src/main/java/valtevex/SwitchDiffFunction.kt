/*
 * Compares a new list of switch settings with the old one and tells the provider's observers which
 * switches changed state. A new entry is reported as it is when its id is new or its isEnabled
 * flipped. An old entry whose id is gone is reported as a copy with isEnabled false. An empty old
 * list reports the whole new list, and an empty result notifies no one.
 */
package valtevex

import com.garsatia.teltavel.settings.ValteVex

import java.util.ArrayList

import app.log.AppLogger

class SwitchDiffFunction(private val provider: ValteVexProvider) : (List<ValteVex>, List<ValteVex>) -> Unit {

    override fun invoke(p1: List<ValteVex>, p2: List<ValteVex>) {
        // The first argument is the new list and the second the old, so callers must pass them in
        // that order.
        val newData: List<ValteVex> = p1
        val oldData: List<ValteVex> = p2
        var differentList: List<ValteVex>

        if (oldData.isEmpty()) {
            if (AppLogger.printer.shouldPrint(4, "ValteVexProvider", "")) {
                AppLogger.info("ValteVexProvider", "findDifferentEnabled,oldData is empty", false, "", false, 1, false, null)
            }
            differentList = newData
        } else {
            val result = ArrayList<ValteVex>()
            // associateBy keeps the last entry for a repeated switch id, so duplicates compare
            // against the last old entry only.
            val newMap = newData.associateBy { it.switch.id }
            val oldMap = oldData.associateBy { it.switch.id }
            
            if (AppLogger.printer.shouldPrint(4, "ValteVexProvider", "")) {
                AppLogger.info("ValteVexProvider", "findDifferentEnabled,newMap = $newData,oldData = $oldMap", false, "", false, 1, false, null)
            }

            for (brief in newData) {
                val old = oldMap[brief.switch.id]
                // Example: old {A on, B on} and new {A off, C on} give A (flipped), C (new), and
                // then B as a copy set to off.
                if (old == null || brief.isEnabled != old.isEnabled) {
                    result.add(brief)
                }
            }
            
            // Check for deleted items
            for (brief in oldData) {
                val contains = newMap.containsKey(brief.switch.id)
                if (!contains) {
                    result.add(brief.copy(isEnabled = false))
                }
            }
            differentList = result
        }

        if (differentList.isEmpty()) {
            if (AppLogger.printer.shouldPrint(4, "ValteVexProvider", "")) {
                AppLogger.info("ValteVexProvider", "notifyEnableChanged,enableChangedList is empty", false, "", false, 1, false, null)
            }
            return
        }
        
        // The flag is read from storage once, so every observer gets the same value for this
        // change.
        val isAllSwitchDisabled = provider.queryAllSwitchDisabled()
        if (AppLogger.printer.shouldPrint(4, "ValteVexProvider", "")) {
            val observerSize = provider.observers.size
            AppLogger.info("ValteVexProvider", "onEnableChange: isAllSwitchDisable = $isAllSwitchDisabled,observers = $observerSize,data = $differentList", false, "", false, 1, false, null)
        }
        
        for (observer in provider.observers) {
            // A failing observer does not stop the others, and its exception is dropped.
            runCatching {
                observer.onEnableChanged(differentList, isAllSwitchDisabled)
            }
        }
    }
}
