/*
 * Runnable that logs a value and writes it as an integer to the secure setting
 * "key_start_headset_service" when run.
 */
package com.oplus.garsatia.ums.headset;

import android.provider.Settings;

import com.oplus.ums.common.env.UmsEnv;
import com.oplus.ums.common.logger.LogUtils2;

public final class SaveServiceSettingTask implements Runnable {
    public final int value;

    public SaveServiceSettingTask(int value) {
        this.value = value;
    }

    @Override // java.lang.Runnable
    public final void run() {
        LogUtils2.LogFacade.info("ServiceManager", "saveToSettings value = " + this.value);
        Settings.Secure.putInt(UmsEnv.getApplicationContext().getContentResolver(), "key_start_headset_service", this.value);
    }
}
