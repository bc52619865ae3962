/*
 * Adapts a RepositoryLambda to an RxJava Consumer: each value goes to the lambda whatever the
 * kind, and its result is dropped.
 */
package com.oplus.garsatia.ums.cardservice.repository

import io.reactivex.functions.Consumer

class Function1Consumer(
    private val kind: Int,
    handler: RepositoryLambda
) : Consumer<Any?> {
    private val handler: Function1<Any?, Any?> = handler

    override fun accept(t: Any?) {
        when (kind) {
            0 -> handler(t)
            1 -> handler(t)
            2 -> handler(t)
            else -> handler(t)
        }
    }
}
