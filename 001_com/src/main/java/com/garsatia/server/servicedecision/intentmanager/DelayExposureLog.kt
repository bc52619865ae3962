/*
 * Builds a delay-exposure message for an intent, and the text is put together only when invoke
 * runs.
 */
package com.garsatia.server.servicedecision.intentmanager

import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Ref

class DelayExposureLog(
    val intent: GarsatiaIntent,
    val expiredMills: Ref.LongRef,
) : Function0<Any> {
    override fun invoke(): Any {
        // expiredMills is a shared LongRef, so the message shows its value when invoke is called.
        return "startUserEventHandler " +
                "intentId:${intent.intentId} " +
                "delayExposure expiredMills:${expiredMills.element}"
    }
}
