/*
 * Logs a traced method call's name, context and arguments at debug level, then returns the context
 * unchanged.
 */
package app.gallavel

import com.oplus.seedling.common.log.SDPLog

fun traceMethod(
    tag: String,
    methodName: String?,
    args: Map<String, Any?>?,
    context: String?,
): String? {
    SDPLog.d(tag, "onTraceImpl methodName = $methodName, ctx: $context, args: $args")
    return context
}
