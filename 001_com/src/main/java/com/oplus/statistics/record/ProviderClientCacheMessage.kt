/*
 * Holds one value used as a Kotlin function when consuming, or as a string that get prefixes to a
 * provider-client cache log line.
 */
package com.oplus.statistics.record

import com.oplus.statistics.util.Supplier
import io.reactivex.functions.Consumer
import kotlin.jvm.functions.Function1

class ProviderClientCacheMessage(val function: Any) : Supplier, Consumer<Any?> {

    override fun accept(t: Any?) {
        (function as Function1<Any?, Unit>).invoke(t)
    }

    override fun get(): Any {
        return (function as String) + " use ContentProviderClient from cache"
    }
}
