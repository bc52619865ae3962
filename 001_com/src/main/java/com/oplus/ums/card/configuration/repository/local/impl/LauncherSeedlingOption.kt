package com.oplus.ums.card.configuration.repository.local.impl

import com.oplus.ums.card.common.CommonUtils

/**
 * What the launcher declares about seedling cards: whether it subscribes to them itself (its
 * meta-data) and its version code.
 */
object LauncherSeedlingOption {
    private const val LAUNCHER_PACKAGE = "com.android.launcher"

    val isSupportSeedlingSubscribe: Int
        get() = CommonUtils.getPackageInt(0, LAUNCHER_PACKAGE, "isSupportSeedlingSubscribe")

    val launcherVersionCode: Long
        get() = CommonUtils.getPackageLong(LAUNCHER_PACKAGE)
}
