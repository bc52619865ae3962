/*
 * Bundles five string-keyed maps of SeedlingCacheInfo lists: marked and valid final results, each
 * split into local and cloud, plus a fifth map that may be null.
 */
package com.garsatia.server.content.discover.net

import app.seedling.SeedlingCacheInfo

data class CloudResultBean(
    val markFinalLocalResult: Map<String, List<SeedlingCacheInfo>>,
    val markFinalCloudResult: Map<String, List<SeedlingCacheInfo>>,
    val validFinalLocalResult: Map<String, List<SeedlingCacheInfo>>,
    val validFinalCloudResult: Map<String, List<SeedlingCacheInfo>>,
    val markCloudCacheResultNew: Map<String, List<SeedlingCacheInfo>>?
)
