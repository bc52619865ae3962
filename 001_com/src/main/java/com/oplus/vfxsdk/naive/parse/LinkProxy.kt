/*
 * Acts as the ApiCallback: it fans dispatched key/value pairs out to the callbacks registered
 * under that key and looks up Play objects by id.
 */
package com.oplus.vfxsdk.naive.parse

import com.oplus.vfxsdk.common.Animator
import com.oplus.vfxsdk.common.api.ApiCallback
import com.oplus.vfxsdk.common.api.Play
import com.oplus.vfxsdk.naive.coe.engine.BaseRenderer
import java.util.concurrent.CopyOnWriteArrayList

class LinkProxy(
    layers: CopyOnWriteArrayList<BaseRenderer>,
    val playMap: HashMap<Int, Play>,
    val notifiers: Map<String, List<(String) -> Unit>>
) : ApiCallback {

    /**
     * Fills playMap from every layer's animators, keyed by data id; a repeated id keeps the last
     * one seen.
     */
    init {
        layers.forEach {
            it.animators?.forEach { anim ->
                playMap[anim.value.data.id] = anim.value
            }
        }
    }

    override fun dispatch(key: String, value: String?) {
        notifiers[key]?.forEach {
            // A null value reaches callbacks as an empty string.
            it.invoke(value ?: "")
        }
    }

    override fun getPlay(id: Int): Play? {
        return playMap[id]
    }
}
