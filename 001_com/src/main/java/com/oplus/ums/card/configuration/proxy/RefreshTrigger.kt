package com.oplus.ums.card.configuration.proxy

import io.reactivex.subjects.PublishSubject

/**
 * A refresh request for the local seedling card configs, shared by whoever asks for one.
 */
object RefreshTrigger {
    val subject: PublishSubject<Boolean> = PublishSubject.create()
}
