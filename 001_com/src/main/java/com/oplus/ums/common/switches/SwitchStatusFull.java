package com.oplus.ums.common.switches;

import androidx.lifecycle.c0_2;

import app.pool.AnimatorHolder;

import com.oplus.garsatia.ums.cardservice.di.ModuleHelper;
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
     * the local enabledFlag must also be true, so a disabled flag forces false.
     */
    @Override // com.oplus.ums.common.switches.SwitchStatusBase
    public final void onStatusUpdate() {
        boolean isEnhancedSwitchEnabled = false;
        if (!SwitchListeners.metisManageXiaoBu) {
            if (this.enabledFlag) {
                isEnhancedSwitchEnabled = isEnhancedSwitchEnabled();
            }
        } else {
            isEnhancedSwitchEnabled = isEnhancedSwitchEnabled();
        }
        StringBuilder builder = ModuleHelper.buildMessage("changeMainSwitchStatus: isMetisManageXiaoBu=",
                SwitchListeners.metisManageXiaoBu, ", xiaobuSwitchStatus=", this.enabledFlag, ", enhancedSwitch=");
        c0_2.b(builder, isEnhancedSwitchEnabled(), ", newStatus=", isEnhancedSwitchEnabled, ", currentStatus=");
        LogUtils2.v(TAG, builder.append(this.initialFlag).toString());
        // On OS version 15 and above, or in sale mode, the main switch is treated as always on. In
        // that case initialFlag is not updated and no listener is notified.
        if (!ApplicationUtil.isAboveOsVersion15() && !SaleModeUtil.isSaleMode()) {
            // Listeners are notified only when the status differs from initialFlag. initialFlag is
            // updated before the loop, so a listener that triggers another update sees the new
            // value and does not cause a second notification.
            if (this.initialFlag == isEnhancedSwitchEnabled) {
                LogUtils2.d(TAG, "mainSwitch is not changed.");
                return;
            }
            this.initialFlag = isEnhancedSwitchEnabled;
            AnimatorHolder.logBoolean("notifyMainSwitchChanged, status = ", isEnhancedSwitchEnabled, TAG);
            for (SwitchStatusBase.MetisStatusListener metisStatusListener : this.metisListeners) {
                metisStatusListener.onStatusChanged(isEnhancedSwitchEnabled);
            }
            return;
        }
        LogUtils2.log(10, TAG, "isSaleMode = " + SaleModeUtil.isSaleMode() + ", isExportFlavor = false, mainSwitch is true.");
    }
}
