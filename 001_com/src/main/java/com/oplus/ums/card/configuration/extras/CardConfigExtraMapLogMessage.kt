/*
 * Builds a log line only when invoked: the source message, the extra map's size and its values as
 * rendered by the owning repository's collectValues.
 */
package com.oplus.ums.card.configuration.extras

import com.oplus.ums.card.configuration.data.vo.CardConfigExtraVO
import java.util.AbstractMap

internal class CardConfigExtraMapLogMessage(
    val sourceMsg: Any,
    val extraMap: AbstractMap<Int, CardConfigExtraVO>,
    val owner: CardConfigExtraRepository,
) : () -> String {

    override fun invoke(): String {
        // Size is read before the values are rendered, so the two can differ if the map changes in
        // between.
        val size = extraMap.size
        val list = owner.collectValues(extraMap.values)
        return StringBuilder().append("emitWithTransListAndExtraList(").append(sourceMsg)
            .append(")").append("---")
            .append("cardConfigExtraMap(").append(size)
            .append("): ").append(list)
            .toString()
    }
}
