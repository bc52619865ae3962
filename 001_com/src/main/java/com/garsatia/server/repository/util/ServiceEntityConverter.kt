/*
 * Extension that turns a RepoInfo row into a ServiceEntity and rejects rows without a usable
 * serviceId. Nullable strings become empty and nullable version numbers become 0. updateTime is
 * stamped with the current time and cardConfig is left null.
 */
@file:JvmName("ServiceEntityConverter")

package com.garsatia.server.repository.util

import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo
import app.service.entity.ServiceEntity

@Throws(IllegalArgumentException::class)
fun RepoInfo.toServiceEntity(): ServiceEntity {
    // A null or blank serviceId logs the whole RepoInfo lazily and then throws, so callers must
    // handle IllegalArgumentException.
    if (serviceId.isNullOrBlank()) {
        LogUtils2.logLazy("convertToServiceEntity") { "repoInfo:$this" }
        throw IllegalArgumentException("illegal  repoInfo :serviceId isNullOrBlank")
    }
    return ServiceEntity(
        serviceId = serviceId!!,
        name = name,
        url = url.orEmpty(),
        versionCode = versionCode?.toInt() ?: 0,
        configJson = configJson,
        cardConfigJson = cardConfigJson,
        packageName = packageName,
        updateTime = System.currentTimeMillis(),
        action = action.orEmpty(),
        domain = domain.orEmpty(),
        platformVersion = platformVersion?.toInt() ?: 0,
        supportEntry = supportEntry ?: 0,
        seedlingType = seedlingType,
        useTemplate = useTemplate,
        cardConfig = null
    )
}
