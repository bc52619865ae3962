/*
 * Holds a process-wide SettingConfig, which starts as a default instance, and a content observer.
 * On each change, the observer logs the selfChange flag and queues a ParseSettingConfigTask on the
 * shared thread pools.
 */
package com.oplus.garsatia.ums.headset.xiaobutts;


import android.database.ContentObserver;

import com.oplus.ums.common.thread.ThreadPools;

import pool.FlagLog;

import org.jetbrains.annotations.NotNull;

public final class HeadsetSettingManager {
    @NotNull
    public static final ContentObserver settingObserver = new ContentObserver(null) {
        @Override // android.database.ContentObserver
        public final void onChange(boolean selfChange) {
            super.onChange(selfChange);
            FlagLog.log("onChange, selfChange: ", selfChange, "HeadsetSettingManager");
            // re-read the settings off the calling thread
            ThreadPools.INSTANCE.execute2(new ParseSettingConfigTask());
        }
    };
    @NotNull
    public static SettingConfig settingConfig = new SettingConfig();
}
