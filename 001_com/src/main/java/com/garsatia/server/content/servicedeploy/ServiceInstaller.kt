package com.garsatia.server.content.servicedeploy

import app.repository.dao.RepoInfoRepository

/** Where the installed upk packages of the services lie. */
object ServiceInstaller {

    /**
     * The path of the installed upk of [serviceId] at [versionCode]; null when that version is not
     * installed or its entry has no path.
     */
    @JvmStatic
    fun getUpkPath(versionCode: Long, serviceId: String): String? =
        RepoInfoRepository().getByVersionAndServiceId(versionCode, serviceId)?.path?.ifEmpty { null }
}
