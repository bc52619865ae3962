// Stand-in for the COE effect SDK's file loader (the effect engine is a native renderer that can't be
// had, and the engine here draws nothing): it checks that the effect file can be read and keeps its
// path as the engine's effect.
package com.oplus.vfxsdk.common

import com.oplus.vfxsdk.naive.COEEngine
import java.io.File
import java.io.FileNotFoundException
import java.util.WeakHashMap

object CoeFileLoader {
    private val loaded = WeakHashMap<COEEngine, String>()

    fun load(engine: COEEngine, path: String) {
        val file = File(path)
        if (!file.canRead() || file.length() <= 0) throw FileNotFoundException("no effect file at $path")
        synchronized(loaded) { loaded[engine] = path }
    }
}
