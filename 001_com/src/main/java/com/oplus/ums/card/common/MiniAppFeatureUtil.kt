package com.oplus.ums.card.common

import android.content.Context
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object MiniAppFeatureUtil : KoinComponent {

    private val appContext: Context by inject()

    init {
        // The injected context is resolved before the launcher flag is read
        appContext
    }

    /**
     * Written from any thread and read without a lock, so it is volatile. Its initial value is
     * read from the secondary home package the first time this object is touched.
     */
    @Volatile
    var miniLauncherSupport = CommonUtils.getPackageBoolean("com.oplus.secondaryhome", "oplus_mini_launcher_support", false)
}
