/*
 * When invoked as a function, flushes every renderer the given engine holds.
 */
package com.oplus.vfxsdk.naive

internal class COEEngineRenderUpdateListenerClosure(private val engine: COEEngine) : () -> Unit {
    override fun invoke() {
        for (ub in engine.renderers) {
            ub.flush()
        }
    }
}
