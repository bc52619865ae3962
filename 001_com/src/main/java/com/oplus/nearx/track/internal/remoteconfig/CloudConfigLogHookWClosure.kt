package com.oplus.nearx.track.internal.remoteconfig

import com.oplus.nearx.track.internal.utils.LogHelper

// Deferred warning log call; the arguments are passed on as a single array element.
internal class CloudConfigLogHookWClosure(
    private val tag: String,
    private val format: String,
    private val error: Throwable?,
    private vararg val obj: Any?
) : Function0<Unit> {
    override fun invoke() {
        // obj is passed without the spread operator, so adding one would change what LogHelper
        // receives as arguments.
        LogHelper.warn(tag, format, error, obj)
    }

}
