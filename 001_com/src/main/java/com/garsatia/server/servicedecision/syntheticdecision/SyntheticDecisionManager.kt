package com.garsatia.server.servicedecision.syntheticdecision

import android.content.Context
import com.garsatia.server.servicedecision.syntheticdecision.sdlconfigmanager.SDL

/**
 * The synthetic decision's SDLs: per input source, each SDL's decision points with the dimension
 * names it uses.
 */
class SyntheticDecisionManager {
    var appContext: Context? = null
    val sdlDecisionMap: MutableMap<String, MutableMap<SDL, Map<String, MutableSet<String>>>> = LinkedHashMap()

    companion object {
        @JvmField
        val instance: Lazy<SyntheticDecisionManager> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SyntheticDecisionManager() }
    }
}
