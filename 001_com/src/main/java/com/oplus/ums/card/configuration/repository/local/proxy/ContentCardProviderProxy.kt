/*
 * Supplies content cards (category 3) through a publish subject handed out by observeCards, and
 * normalizes them in filter. Construction schedules ProxyInitCallback with this instance on the
 * injected dispatcher. The subject is internal, so other code in the module can emit into it.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.thread.CardThreadHolder
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.card.configuration.repository.cloud.CloudCardConfigStore
import io.reactivex.subjects.PublishSubject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import io.reactivex.Observable

class ContentCardProviderProxy : BaseCardFilter(), KoinComponent {

    companion object {
        private const val TAG = "ContentCardProviderProxy"
    }

    private val threadScheduler: CardThreadHolder by inject()
    internal val cloudConfigStore: CloudCardConfigStore by inject()

    /**
     * A PublishSubject keeps no last value, so a subscriber that arrives after an emission misses
     * that list.
     */
    internal val resultSubject: PublishSubject<List<RawCardConfigPO>> = PublishSubject.create()

    init {
        // The callback gets this instance while the constructor is still running, and the
        // dispatcher is injected during construction.
        threadScheduler.getDispatcher().scheduleDirect(
            ProxyInitCallback(this, 2)
        )
    }

    override fun observeCards(): Observable<List<RawCardConfigPO>> {
        return resultSubject
    }

    override fun init() {
    }

    override fun isValid(po: RawCardConfigPO?): Boolean {
        // A null po fails the is check, so null returns false.
        return po is RawCardConfigPO && po.category == 3
    }

    override val priority: Int
        get() = 2

    /**
     * Items whose area is not 1 are copied rather than mutated. For duplicate types the first item
     * wins: types [A, B, A] with areas [2, 1, 1] yield A (area 1) and B (area 1).
     */
    override fun filter(data: List<RawCardConfigPO>): List<RawCardConfigPO> {
        return data
            .map { po ->
                // Content cards are always forced into display area 1
                po.let { item ->
                    if (item.displayArea != 1) {
                        CardLogger.debugLazy(
                            TAG,
                            { "contentCard(${item.type}) displayArea is ${item.displayArea}, does not equal to search result area, force to search result area" }
                        )
                        item.copy(displayArea = 1)
                    } else {
                        item
                    }
                }
            }
            .distinctBy { it.type }
            .apply {
                CardLogger.debugLazy(TAG) {
                    "content cards size ${data.size} -> ${this.size}, type ${data.map { it.type }} -> ${this.map { it.type }}"
                }
            }
    }
}
