/*
 * Builds a delay-remove message for an intent, and the text is put together only when invoke runs.
 */
package com.garsatia.server.servicedecision.intentmanager

import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Ref

class DeLayRemoveLog(
    val intent: GarsatiaIntent,
    val expiredMills: Ref.LongRef,
) : Function0<Any> {
    override fun invoke(): Any {
        // expiredMills.element is read at call time, so any later writes to the ref show up.
        return "startUserEventHandler " +
                "intentId:${intent.intentId} " +
                "delayRemove expiredMills:${expiredMills.element}"
    }

}
