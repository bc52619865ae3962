/*
 * Reads the seedlingCardId from the card that update(null, "", 0) returns.
 */
package com.oplus.ums.dynamic.utils

import com.oplus.pantanal.seedling.bean.SeedlingCard

object SeedlingCardIdUtil {
    @JvmStatic
    fun getClearedCardId(card: SeedlingCard): String {
        return card.update(null, "", 0).seedlingCardId
    }
}
