/*
 * Mutable record of one service's platform version, version, supported size, entry, name and
 * service id.
 */
package com.garsatia.server.repository.entry

import androidx.annotation.Keep

/**
 * Unset platformVersion and supportEntry default to -1.
 */
@Keep
data class AldeVikEntity(
        // 平台版本号
        var platformVersion: Long = -1,
        // 版本号
        var version: Long? = null,
        // 支持大小
        var supportSize: String? = null,
        // 支持入口
        var supportEntry: Int = -1,
        var name: String? = null,
        var serviceId: String = ""
)
