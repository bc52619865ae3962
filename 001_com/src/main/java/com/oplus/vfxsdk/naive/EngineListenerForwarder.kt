/*
 * Forwards each engine lifecycle callback and message to every listener in the wrapped engine's
 * listeners collection, in iteration order.
 */
package com.oplus.vfxsdk.naive

import com.oplus.vfxsdk.naive.coe.api.ICOEEngineListener
import com.oplus.vfxsdk.naive.coe.engine.Message

class EngineListenerForwarder(private val engine: COEEngine) : ICOEEngineListener {
    override fun onSurfaceChange() {
        engine.listeners.forEach { it.onSurfaceChange() }
    }

    /**
     * Listeners hear onDestroyed first; the engine's listeners and messages collections are
     * cleared afterwards, so later callbacks reach no listener until new ones are added.
     */
    override fun onDestroyed() {
        engine.listeners.forEach { it.onDestroyed() }
        engine.listeners.clear()
        engine.messages.clear()
    }

    override fun onInit() {
        engine.listeners.forEach { it.onInit() }
    }

    override fun onRenderStart() {
        engine.listeners.forEach { it.onRenderStart() }
    }

    override fun onRenderQuit() {
        engine.listeners.forEach { it.onRenderQuit() }
    }

    override fun onStart() {
        engine.listeners.forEach { it.onStart() }
    }

    override fun onLoaded() {
        engine.listeners.forEach { it.onLoaded() }
    }

    override fun onMessage(msg: Message) {
        engine.listeners.forEach { it.onMessage(msg) }
    }

}
