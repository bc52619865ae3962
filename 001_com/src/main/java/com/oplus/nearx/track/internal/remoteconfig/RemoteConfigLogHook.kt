/*
 * Sends each of the five cloud-config log levels to its own closure. Each closure is posted
 * through LogHelper with the tag, format, throwable and arguments.
 */
package com.oplus.nearx.track.internal.remoteconfig

import com.heytap.common.Logger
import com.oplus.nearx.track.internal.utils.LogHelper

/**
 * Hands the cloud-config SDK's log lines to the track SDK's logger, in order, off the caller's
 * thread; the SDK then prints none itself.
 */
class RemoteConfigLogHook : Logger.LogHook {
    /**
     * also keeps the result true while the post runs as a side effect, so every line reports the
     * same answer. The spread operator passes the arguments on as separate values, not as one
     * array.
     */
    override fun d(tag: String, format: String, throwable: Throwable?, vararg obj: Any?): Boolean =
        true.also { LogHelper.post(CloudConfigLogHookDClosure(tag, format, throwable, *obj)) }

    override fun i(tag: String, format: String, throwable: Throwable?, vararg obj: Any?): Boolean =
        true.also { LogHelper.post(CloudConfigLogHookIClosure(tag, format, throwable, *obj)) }

    override fun v(tag: String, format: String, throwable: Throwable?, vararg obj: Any?): Boolean =
        true.also { LogHelper.post(CloudConfigLogHookVClosure(tag, format, throwable, *obj)) }

    override fun w(tag: String, format: String, throwable: Throwable?, vararg obj: Any?): Boolean =
        true.also { LogHelper.post(CloudConfigLogHookWClosure(tag, format, throwable, *obj)) }

    /**
     * Errors take the same route as the other levels. The throwable travels inside the closure,
     * and nothing is logged here directly.
     */
    override fun e(tag: String, format: String, throwable: Throwable?, vararg obj: Any?): Boolean =
        true.also { LogHelper.post(CloudConfigLogHookEClosure(tag, format, throwable, *obj)) }
}
