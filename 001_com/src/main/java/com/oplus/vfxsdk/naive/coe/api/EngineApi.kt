// Stand-in for the callback types of the COE effect engine (a native renderer that can't be had).
package com.oplus.vfxsdk.naive.coe.api

import com.oplus.vfxsdk.naive.coe.engine.Message

/** Lifecycle and messages of an engine. */
interface ICOEEngineListener {
    fun onSurfaceChange()
    fun onDestroyed()
    fun onInit()
    fun onRenderStart()
    fun onRenderQuit()
    fun onStart()
    fun onLoaded()
    fun onMessage(msg: Message)
}

/** Work that the engine runs on its render thread. */
interface ITask {
    fun doTask()
}
