/*
 * Extension mappers turning either config record type into a CardConfigExtraVO: type and package
 * name are copied, and the caller's lastRef becomes the invalid cause.
 */
package com.oplus.ums.card.configuration.data.vo

import com.oplus.ums.card.configuration.data.po.CardConfigPo
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO

fun CardConfigPo.toCardConfigExtraVO(lastRef: Int): CardConfigExtraVO {
    return CardConfigExtraVO(
        type = type, packageName = packageName, invalidCause = lastRef
    )
}

fun RawCardConfigPO.rawToCardConfigExtraVO(lastRef: Int): CardConfigExtraVO {
    return CardConfigExtraVO(
        type = type, packageName = packageName, invalidCause = lastRef
    )
}
