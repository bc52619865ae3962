/*
 * Builds a log line with the source id, the current size of repository.waitingSources and
 * isElementsEquals. The size is read when invoked, not when the object is created.
 */
package com.oplus.ums.card.configuration.repository.local

class WaitingSourceLogger(
    private val sourceId: Int,
    private val repository: CardConfigRepository,
    private val isElementsEquals: Boolean,
) : () -> Any {
    /**
     * Because waitingSources is read here, a message built later can show a different size than at
     * construction time.
     */
    override fun invoke(): Any =
        "onCardSourceUpdated($sourceId): waiting source:${repository.waitingSources.size}, isElementsEquals:$isElementsEquals"
}
