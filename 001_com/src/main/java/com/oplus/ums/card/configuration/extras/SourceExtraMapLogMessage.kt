/*
 * Builds a log line when invoked that names the source mode, the size of the concurrent extra map
 * and its values as rendered by the repository's collectValues.
 */
package com.oplus.ums.card.configuration.extras

import com.oplus.ums.card.configuration.data.vo.CardConfigExtraVO
import java.util.concurrent.ConcurrentHashMap

internal class SourceExtraMapLogMessage(
    val mode: Int,
    val entry: ConcurrentHashMap<Int, CardConfigExtraVO>,
    val owner: CardConfigExtraRepository
) : () -> String {

    override fun invoke(): String {
        // Size and values are read separately from a concurrent map, so they can disagree if it
        // changes in between.
        val cardConfigExtraMapSize = entry.size
        val readList = owner.collectValues(entry.values)
        val sb = StringBuilder().append("source(").append(mode).append(")")
            .append("---").append("cardConfigExtraMap(")
            .append(cardConfigExtraMapSize).append(") ")
        sb.append(readList)
        return sb.toString()
    }
}
