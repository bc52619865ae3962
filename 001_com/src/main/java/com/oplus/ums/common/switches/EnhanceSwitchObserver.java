package com.oplus.ums.common.switches;

import android.database.ContentObserver;

import com.oplus.ums.common.logger.LogUtils2;

/**
 * Created with a null handler, so onChange runs on whichever thread delivers the notification.
 */
public final class EnhanceSwitchObserver extends ContentObserver {
    public final SwitchStatusBase switchStatus;

    public EnhanceSwitchObserver(SwitchStatusFull switchStatusFull) {
        super(null);
        this.switchStatus = switchStatusFull;
    }

    @Override // android.database.ContentObserver
    public final void onChange(boolean selfChange) {
        SwitchStatusBase switchStatusBase = this.switchStatus;
        // The switch value is read and then written back unchanged, and this only happens when the
        // enhanced switch is shown. The status update runs only once the main switch is initialised.
        boolean enabled = switchStatusBase.getSwitchHelper().isEnabled();
        if (SwitchStatusBase.needShowEnhancedSwitch()) {
            switchStatusBase.getSwitchHelper().setEnabled(enabled);
            if (switchStatusBase.isMainSwitchInit()) {
                switchStatusBase.onStatusUpdate();
            }
        }
        LogUtils2.d(SwitchStatusFull.TAG, "registerEnhanceSwitchChange,enhancedSwitch end = " + this.switchStatus.isEnhancedSwitchEnabled());
    }
}
