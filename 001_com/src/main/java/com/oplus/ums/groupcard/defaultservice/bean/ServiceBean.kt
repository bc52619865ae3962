/*
 * Holds one selectable service: its id and name, the secondHandStatus used for exposure filtering,
 * and the card config whose presence marks it visible.
 */
package com.oplus.ums.groupcard.defaultservice.bean

import androidx.annotation.Keep
import garsatia.app.bean.CardConfigInfo

@Keep
data class ServiceBean(
    var serviceId: String? = null,
    var name: String? = null,
    var subdomain: String? = null,
    var size: Int = 1,
    var secondHandStatus: Int? = null,
    var indexInParent: Int? = 0,
    var cardConfigInfo: CardConfigInfo? = null,
)
