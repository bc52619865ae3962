/*
 * Builds one of two log messages when invoked, chosen by mode. Payload and owner are cast to
 * different types in each mode, so a mode paired with the wrong objects throws ClassCastException.
 */
package com.oplus.ums.card.configuration.extras

import com.oplus.ums.card.configuration.data.vo.CardConfigExtraVO
import kotlin.jvm.internal.Ref

internal class ExtraUpdateLogMessage(
    val type: Int,
    val mode: Int,
    val payload: Any,
    val owner: Any,
): () -> String {

    override fun invoke(): String {
        return when (mode) {
            // Mode 0 expects payload to be a collection of extras and owner the repository that
            // renders them.
            0 -> {
                // This cast checks only the collection itself, not its element types.
                val extra = payload as Collection<CardConfigExtraVO>
                val size = extra.size
                val itemList = (owner as CardConfigExtraRepository).collectValues(extra)
                StringBuilder()
                    .append("updateExtra(").append(type).append(")")
                    .append("---")
                    .append("list(").append(size)
                    .append("): ").append(itemList)
                    .toString()
            }

            else -> {
                // Any other mode expects payload to be the menu item code and owner an IntRef with
                // the expire days, read when the message is built.
                StringBuilder()
                    .append("[getExpireAlgorithm] intentFeedbackType is ")
                    .append(type)
                    .append(", menuItemCode:").append(payload as String)
                    .append(" use default expireDays: ")
                    .append((owner as Ref.IntRef).element)
                    .toString()
            }
        }
    }
}
