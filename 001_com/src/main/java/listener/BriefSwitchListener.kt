package listener

import com.garsatia.teltavel.settings.ValteVex
import provider.DataObserver

/** An observer of the brief switches that hears only the switches whose enabled state changed. */
abstract class BriefSwitchListener : DataObserver<ValteVex> {
    override fun onDataChanged(data: List<ValteVex>) {}

    override fun onAllDisabledChanged(isAllDisabled: Boolean) {}

    override fun onEnableChanged(changed: List<ValteVex>, isAllDisabled: Boolean) = onEnableChange(changed, isAllDisabled)

    abstract fun onEnableChange(data: List<ValteVex>, isAllSwitchDisable: Boolean)
}
