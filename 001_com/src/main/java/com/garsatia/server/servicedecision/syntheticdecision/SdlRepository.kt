/*
 * Singleton holding SDL data grouped by input source. It resolves the SDL for an input source and
 * action from SdlCache, falling back to that source's default.
 */
package com.garsatia.server.servicedecision.syntheticdecision

import android.content.Context
import com.garsatia.server.servicedecision.syntheticdecision.sdlconfigmanager.SDL
import sdl.SdlCache

class SdlRepository private constructor() {

    /**
     * Keyed by input source type, then by SDL, then by the string keys whose sets
     * DecisionInvocationManager merges into its request map.
     */
    val dataByInputSource: LinkedHashMap<String, Map<SDL, Map<String, Set<String>>>> =
        LinkedHashMap()

    var context: Context? = null

    companion object {

        private val lazyInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SdlRepository() }

        fun getInstance(): SdlRepository = lazyInstance.value

    }

    // 先按输入源和action查找SDL，找不到时使用该输入源的默认SDL
    fun getSdl(inputSourceType: String, action: String): SDL? {
        val sdlCacheData = SdlCache.instanceLazy.value
        val sdlMapByAction = sdlCacheData.setSdlMap[inputSourceType]
        val sdl = sdlMapByAction?.get(action)

        return sdl ?: sdlCacheData.defaultSdlMap[inputSourceType]
    }

}
