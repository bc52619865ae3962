/*
 * Adapts a held one-argument Kotlin function into an RxJava consumer, while get reads that same
 * field as an exception for log text.
 */
package com.oplus.statistics

import com.oplus.statistics.util.Supplier
import io.reactivex.functions.Consumer
import kotlin.jvm.functions.Function1

class Function1ConsumerB(val function: Any) : Supplier, Consumer<Any?> {

    override fun accept(t: Any?) {
        (function as Function1<Any?, Unit>).invoke(t)
    }

    override fun get(): Any {
        return (function as java.lang.Exception).toString()
    }
}
