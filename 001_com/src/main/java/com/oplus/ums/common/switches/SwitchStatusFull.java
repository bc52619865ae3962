package com.oplus.ums.common.switches;

import com.oplus.ums.common.logger.LogUtils2;
import com.oplus.ums.common.utils.ApplicationUtil;

import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SwitchStatusFull extends SwitchStatusBase {

    @NotNull
    public static final SwitchStatusFull instance = new SwitchStatusFull();

    @NotNull
    public static final String TAG;

    /** The main switch as the card-service host reads it (CardServicePluginManager). */
    @NotNull
    public static final AppMainSwitch appMainSwitch = new AppMainSwitch();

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
            for (SwitchListeners.SwitchChangeListener listener : appMainSwitch.listeners) {
                listener.onSwitchChanged(isEnhancedSwitchEnabled);
            }
            return;
        }
        LogUtils2.log(10, TAG, "isSaleMode = " + SaleModeUtil.isSaleMode() + ", isExportFlavor = false, mainSwitch is true.");
    }

    /** The main switch's state, and the listeners told of each change of it. */
    public static final class AppMainSwitch {
        @NotNull
        public final List<SwitchListeners.SwitchChangeListener> listeners = new CopyOnWriteArrayList<>();

        public boolean isOpen() {
            return instance.getMainSwitchStatus();
        }
    }
}
