/*
 * Lets a held one-argument Kotlin function act as an RxJava consumer; as a log supplier, the same
 * field is read as an exception.
 */
package com.oplus.statistics.agent

import com.oplus.statistics.util.Supplier
import io.reactivex.functions.Consumer
import kotlin.jvm.functions.Function1

class AgentFunction1Consumer(val function: Any) : Supplier, Consumer<Any?> {

    override fun accept(t: Any?) {
        (function as Function1<Any?, Unit>).invoke(t)
    }

    override fun get(): Any {
        return (function as java.lang.Exception).toString()
    }
}
