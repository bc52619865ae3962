/*
 * Shared state for subclasses that track the main and enhanced switches. Any switch-change
 * notification that arrives through onSwitchChanged is passed on to the subclass's onStatusUpdate,
 * whatever the new value. The listener lists and status fields held here are shared with
 * subclasses.
 */
package com.oplus.ums.common.switches

import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.utils.ApplicationUtil
import com.oplus.ums.common.utils.OsUtils
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

abstract class SwitchStatusBase : SwitchListeners.SwitchChangeListener, KoinComponent {
    val metaDataPackage = "com.oplus.notificationmanager"
    val enhancedSwitchKey = "key_com_oplus_garsatia_ums"
    val metaDataName = "support_fluid_settings"
    val statusEnabled = 1
    val statusOn = 1
    /**
     * Resolved lazily through Koin on first access, so a SwitchStatusHandler binding must exist
     * before isEnhancedSwitchEnabled runs while the switch is shown.
     */
    val switchHelper: SwitchStatusHandler by inject()
    val doneListeners = arrayListOf<DoneListener>()
    val enhancedSwitchListeners = arrayListOf<StatusReadyListener>()
    val switchListeners = arrayListOf<MetisStatusListener>()

    var supportFluidSettingsMetaValue = 0

    @Volatile
    var isMainSwitchInit = false
    /**
     * Starts true if ApplicationUtil.isAboveOsVersion15() or SaleModeUtil.isSaleMode() reports
     * true when the object is built, and false otherwise.
     */
    var mainSwitchStatus = ApplicationUtil.isAboveOsVersion15() || SaleModeUtil.isSaleMode()

    var xiaobuSwitch = false

    abstract fun onStatusUpdate()

    /**
     * When the enhanced switch is not shown, this returns true without asking switchHelper, so a
     * hidden switch is always reported as enabled.
     */
    fun isEnhancedSwitchEnabled(): Boolean {
        return if (needShowEnhancedSwitch()) {
            val isEnabled = switchHelper.isEnabled()
            LogUtils2.d(SwitchStatusFull.TAG, "get enhanced switch: $isEnabled")
            isEnabled
        } else {
            true
        }
    }

    fun isSupportFluidSettings(): Boolean {
        // Active only when the meta value equals 1; any other value, including the initial 0, is
        // inactive.
        return supportFluidSettingsMetaValue == statusEnabled
    }

    override fun onSwitchChanged(metisStatus: Boolean) {
        LogUtils2.d(SwitchStatusFull.TAG, "notifyMetisManageStatus,metisStatus = $metisStatus")
        onStatusUpdate()
    }

    interface MetisStatusListener {
        fun onStatusChanged(metisStatus: Boolean)
    }

    interface StatusReadyListener {
        fun onEnhancedSwitchChanged()
    }

    interface DoneListener {
        fun onDone()
    }

    companion object {

        @JvmStatic
        fun needShowEnhancedSwitch(): Boolean {
            // The version code comes from the OsUtils cache. Only values below 30 show the switch,
            // so 29 gives true and 30 gives false.
            val result = OsUtils.getCachedOsVersionCode() < 30
            LogUtils2.d(SwitchStatusFull.TAG, "needShowEnhancedSwitch, result: $result")
            return result
        }
    }
}
