package com.garsatia.server.common.utils

import context.AppContextHolder

/** The platform of the device, as the upk resolve checks it. */
object PlatformUtils {
    /** The light OS edition runs a limited platform, which takes upks below platform version 3.0. */
    @JvmStatic
    fun isLimitedPlatform(): Boolean = LightOsUtils.isLightOs(AppContextHolder.getContext())
}
