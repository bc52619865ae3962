/*
 * On invocation, produces one of several log strings or a cache directory File, chosen by kind,
 * and casts value to whatever type that kind expects.
 */
package com.oplus.ums.card.common

import android.content.Context
import android.net.Uri
import com.oplus.ums.card.configuration.data.Md5CacheInterceptor2
import com.oplus.ums.card.configuration.data.entity.RpkLocalCardConfig
import com.garsatia.server.repository.db.service_govern_db.entity.SystemResultEntity
import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import java.io.File

/**
 * kind selects what is produced. Case 1 returns a File rather than log text, and each case casts value to a different type.
 */
internal class DebugMessageLambda(private val value: Any?, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        // Kinds without a branch, including 3, fall to the last case, so value must then be a
        // GarsatiaIntent or the cast throws ClassCastException.
        return when (kind) {
            0 -> {
                "initPreferences error: ${value as Throwable}"
            }
            1 -> {
                // Resolves the context from the interceptor's koinDependency and returns a File
                // for its cache subdirectory; building the File does not create anything on disk.
                val context = (value as Md5CacheInterceptor2).koinDependency.value as Context
                File(context.cacheDir, "http_cache_nebula")
            }
            2 -> {
                "verifyRpkCardConfig, isConfidential:${value as RpkLocalCardConfig}"
            }
            4 -> {
                "grantOverviewUriPermission, rootUri=${value as Uri}"
            }
            5 -> {
                "storeSystemResult, check supported multi instance serviceId:${(value as SystemResultEntity).serviceId},seedlingType:${value.seedlingType}"
            }
            else -> {
                "updatePriorityScore current intent:${value as GarsatiaIntent}"
            }
        }
    }
}
