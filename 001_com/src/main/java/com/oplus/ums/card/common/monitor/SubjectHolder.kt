/*
 * Supplies one lazily created, process-wide `PublishSubject`, cast to whatever element type the
 * caller requests.
 */
package com.oplus.ums.card.common.monitor

import io.reactivex.subjects.PublishSubject

internal object SubjectHolder {

    private val subject: Lazy<PublishSubject<Any>> = lazy {
        PublishSubject.create<Any>()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getSubject(): PublishSubject<T> = subject.value as PublishSubject<T>
}
