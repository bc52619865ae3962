package com.garsatia.server.content.servicecore.utils

import com.oplus.ums.card.configuration.data.BackgroundTask

/** Holds the app list, made empty on first use by the R8 task's branch 6 (written from its caller). */
object AppListHolder {
    @JvmField
    val appList: Lazy<Any?> = lazy(BackgroundTask(6))
}
