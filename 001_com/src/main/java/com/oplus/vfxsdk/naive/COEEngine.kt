// Stand-in for the COE effect engine (a native renderer that can't be had): it holds the surface,
// the layers, the listeners and the messages of an effect, and draws nothing.
package com.oplus.vfxsdk.naive

import android.content.Context
import android.view.Surface
import com.oplus.vfxsdk.naive.coe.api.ICOEEngineListener
import com.oplus.vfxsdk.naive.coe.engine.BaseRenderer
import com.oplus.vfxsdk.naive.coe.engine.Message
import com.oplus.vfxsdk.naive.coe.engine.NativeEngine
import com.oplus.vfxsdk.naive.coe.engine.RendererHost
import java.util.concurrent.CopyOnWriteArrayList

class COEEngine(val context: Context) {
    val renderers = CopyOnWriteArrayList<BaseRenderer>()
    val listeners = CopyOnWriteArrayList<ICOEEngineListener>()
    val messages = CopyOnWriteArrayList<Message>()
    val nativeEngine = NativeEngine()
    val renderer = RendererHost()
    private val forwarder = EngineListenerForwarder(this)

    fun rendererHost(): RendererHost = renderer

    fun attachSurface(surface: Surface, width: Int, height: Int) {
        renderer.surface = surface
        renderer.width = width
        renderer.height = height
        forwarder.onSurfaceChange()
    }

    fun onSizeChanged(surface: Surface, width: Int, height: Int) = attachSurface(surface, width, height)

    fun release() {
        renderer.surface = null
        renderers.clear()
        forwarder.onDestroyed()
    }
}
