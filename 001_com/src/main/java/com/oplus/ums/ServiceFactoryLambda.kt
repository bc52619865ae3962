package com.oplus.ums

import com.oplus.shortcuts.news.widget.loading.CardGestureDetector as CardGestureHelper
import app.log.AppLogger
import com.oplus.ums.card.common.thread.CardThreadHolder
import com.oplus.ums.dynamic.manager.impl.PreviewCallbackImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ServiceFactoryLambda(
    private val kind: Int
) : (Any?, Any?) -> Any {
    override fun invoke(listener: Any?, event: Any?): Any {
        when (this.kind) {
            0 -> {
                // These bare casts only check the argument types and throw on a mismatch. The cast
                // values themselves are not used.
                listener as Scope
                event as ParametersHolder
                return PreviewCallbackImpl()
            }
            1 -> {
                listener as Scope
                event as ParametersHolder
                return CardThreadHolder()
            }
        }
        // Kinds other than 0 and 1 land here. The arguments must be a long-press listener and the
        // Throwable raised while handling it.
        val longPressListener = listener as CardGestureHelper.LongPressListener
        val exception = event as Throwable
        // level 5 is the warning level
        if (AppLogger.logConfig.shouldPrint(5, "CardGestureDetector", "")) {
            AppLogger.printLog(
                "CardGestureDetector",
                "Error when process long press event with " + longPressListener + ", exception is " + exception.message,
                false, "", false, 1, false, null
            )
        }
        // Unit is returned only to satisfy the non-null Any return type. Callers on this path get
        // no value.
        return Unit
    }
}
