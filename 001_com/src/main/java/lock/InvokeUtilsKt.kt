package lock

import callback.Callback2

/** Returns the value produced by this action; [p] is not used. */
fun BriefAction.invokeFunction(p: Callback2<*>): Any {
    return invoke()
}
