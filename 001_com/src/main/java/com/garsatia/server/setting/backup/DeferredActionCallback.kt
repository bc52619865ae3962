package com.garsatia.server.setting.backup

/** Logs the package paths that the UPK file backup collected. */
internal class DeferredActionCallback(private val upkPaths: List<String>) : () -> Any? {
    override fun invoke(): Any? = "backUpUpkFile upkPaths size ${upkPaths.size} $upkPaths"
}
