/*
 * Lazily builds a log line saying the calling package does not support multiple instances,
 * including the instance id that instanceIdGetter reads from the first service. serviceList must
 * be non-empty when this is invoked.
 */
package com.garsatia.server.decision.result

import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1

internal class MultiInstanceLogSupplier(private val callingPackage: String, private val instanceIdGetter: Function1<Any?, Any?>, private val serviceList: List<Any?>) : Function0<Any?> {
    override fun invoke(): Any? {
        var result = """[filterMultiInstanceByEntry] callingPackage:$callingPackage not support multi instance"""
        result += """serviceInstanceId:${instanceIdGetter.invoke(serviceList[0])} """
        result += """reset serviceInstanceId empty"""
        return result
    }
}
