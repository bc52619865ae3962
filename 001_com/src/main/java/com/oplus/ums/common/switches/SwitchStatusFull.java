package com.oplus.ums.common.switches;

import com.oplus.ums.common.logger.LogUtils2;
import com.oplus.ums.common.utils.ApplicationUtil;

import org.jetbrains.annotations.NotNull;

public final class SwitchStatusFull extends SwitchStatusBase {

    @NotNull
    public static final SwitchStatusFull instance = new SwitchStatusFull();

    @NotNull
    public static final String TAG;

    static {
        TAG = "SwitchStatusFull";
    }

    /**
     * When metisManageXiaoBu is set, the enhanced switch alone decides the new status. Otherwise
     * the local xiaobuSwitch must also be true, so a disabled flag forces false.
     */
    @Override // com.oplus.ums.common.switches.SwitchStatusBase
    public final void onStatusUpdate() {
        boolean isEnhancedSwitchEnabled = false;
        if (!SwitchListeners.metisManageXiaoBu) {
            if (getXiaobuSwitch()) {
                isEnhancedSwitchEnabled = isEnhancedSwitchEnabled();
            }
        } else {
            isEnhancedSwitchEnabled = isEnhancedSwitchEnabled();
        }
        StringBuilder builder = new StringBuilder("changeMainSwitchStatus: isMetisManageXiaoBu=")
                .append(SwitchListeners.metisManageXiaoBu).append(", xiaobuSwitchStatus=").append(getXiaobuSwitch()).append(", enhancedSwitch=");
        builder.append(isEnhancedSwitchEnabled()).append(", newStatus=").append(isEnhancedSwitchEnabled).append(", currentStatus=");
        LogUtils2.v(TAG, builder.append(getMainSwitchStatus()).toString());
        // On OS version 15 and above, or in sale mode, the main switch is treated as always on. In
        // that case mainSwitchStatus is not updated and no listener is notified.
        if (!ApplicationUtil.isAboveOsVersion15() && !SaleModeUtil.isSaleMode()) {
            // Listeners are notified only when the status differs from mainSwitchStatus. mainSwitchStatus is
            // updated before the loop, so a listener that triggers another update sees the new
            // value and does not cause a second notification.
            if (getMainSwitchStatus() == isEnhancedSwitchEnabled) {
                LogUtils2.d(TAG, "mainSwitch is not changed.");
                return;
            }
            setMainSwitchStatus(isEnhancedSwitchEnabled);
            LogUtils2.d(TAG, "notifyMainSwitchChanged, status = " + isEnhancedSwitchEnabled);
            for (SwitchStatusBase.MetisStatusListener metisStatusListener : this.getSwitchListeners()) {
                metisStatusListener.onStatusChanged(isEnhancedSwitchEnabled);
            }
            return;
        }
        LogUtils2.log(10, TAG, "isSaleMode = " + SaleModeUtil.isSaleMode() + ", isExportFlavor = false, mainSwitch is true.");
    }
}
