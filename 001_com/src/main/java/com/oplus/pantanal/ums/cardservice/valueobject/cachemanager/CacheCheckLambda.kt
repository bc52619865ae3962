/*
 * Packs several deferred suppliers into one class. `kind` picks the branch, and `payload` must be
 * the type that branch casts to, or `invoke` throws ClassCastException.
 */
package com.oplus.pantanal.ums.cardservice.valueobject.cachemanager

import android.content.Context
import app.service.entity.CardInfo2
import com.oplus.garsatia.ums.cardservice.valueobject.cachemanager.CacheChecker
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.ums.card.configuration.data.entity.ResponseModelV4
import kotlin.jvm.internal.Ref

class CacheCheckLambda(val payload: Any?, val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        // Kind 0 builds no message. It returns the private `card_version` preferences, opened
        // through the checker's context.
        0 -> (payload as CacheChecker).context.getSharedPreferences("card_version", Context.MODE_PRIVATE)
        1 -> "isUnSubscribe, cardId = ${this.payload as CardIdentify}"
        2 -> "handleRequestError code: ${(payload as ResponseModelV4).getLogInfo()}"
        3 -> (payload as CardInfo2).let { card -> "cleanCardResource.Cannot Subscribed: serviceId:${card.serviceId} && size:${card.size}" }
        // The ref's element is read when `invoke` runs, so the message shows its value at that
        // moment, not when the lambda was built.
        4 -> (payload as Ref.ObjectRef<*>).let { ref -> "findSceneIntent found in lastSceneIntentList :${ref.element}" }
        else -> "checkLocalConfig curVersion : ${payload as Long?}"
    }
}
