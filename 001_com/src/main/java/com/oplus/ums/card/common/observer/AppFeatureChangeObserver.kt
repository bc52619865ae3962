/*
 * Declares a card observer that holds an injected `Context` and its own private `PublishSubject`;
 * the class defines nothing else.
 */
package com.oplus.ums.card.common.observer

import android.content.Context
import io.reactivex.subjects.PublishSubject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class AppFeatureChangeObserver: CardObserverMarker,KoinComponent {

    private val context by inject<Context>()

    private val subject: PublishSubject<Any> = PublishSubject.create()
}
