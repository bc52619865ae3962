package com.garsatia.server.content.discover.utils

import app.seedling.SeedlingCacheInfo

/** Orders found services newest first (platform version, then minimum host version, then version code). */
object VersionUtils {
    /** A [versionCode] of -1 asks for no version and keeps every entry; else only entries of that version stay. */
    @JvmStatic
    fun filterByVersion(list: List<SeedlingCacheInfo>, versionCode: Long): List<SeedlingCacheInfo> =
        list.filter { versionCode == -1L || it.versionCode == versionCode }
            .sortedWith(EntryIdComparator<SeedlingCacheInfo>(EntryVersionComparator<SeedlingCacheInfo>(EntryPriorityComparator<SeedlingCacheInfo>())) as Comparator<SeedlingCacheInfo>)
}
