package com.oplus.ums.common.servicespace

import android.content.Context

/**
 * The share space of the ULE services: one folder per service under the app's files, which the
 * service's cards may read its resources from.
 */
object ServiceSpaceManager {

    private const val SHARE_SPACE = "ums_share_space"

    /** The service's share folder, created when missing. */
    @JvmStatic
    fun getServicePath(context: Context, serviceId: String): String =
        SpaceUtils.createSpace(context, serviceId, SHARE_SPACE)

    /** The folder that holds every service's share folder. */
    @JvmStatic
    fun getShareSpacePath(context: Context): String = SpaceUtils.getBaseDir(context, SHARE_SPACE)
}
