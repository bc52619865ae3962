/*
 * Kind 0 serves as the Koin definition behind ModuleSetupLambda and returns a new
 * EnhancedSwitchImpl. Any other kind casts its arguments to a long-press listener and a
 * MotionEvent, then fires onLongPress without reading the event.
 */
package com.oplus.ums

import android.view.MotionEvent
import com.oplus.shortcuts.news.widget.loading.CardGestureDetector as CardGestureHelper
import com.oplus.ums.common.switches.EnhancedSwitchImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class SwitchStatusFactory(
    private val kind: Int
) : (Any?, Any?) -> Any {
    override fun invoke(scope: Any?, params: Any?): Any {
        if (this.kind != 0) {
            val listener = scope as CardGestureHelper.LongPressListener
            params as MotionEvent
            listener.onLongPress()
            return Unit
        }
        scope as Scope
        params as ParametersHolder
        return EnhancedSwitchImpl()
    }
}
