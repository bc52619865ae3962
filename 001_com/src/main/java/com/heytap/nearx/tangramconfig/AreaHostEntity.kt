/*
 * Holds a host entry with its country code, area, tag and mutable state. FieldIndex assigns
 * positions 1 to 4 to the first four fields, and state has none.
 */
package com.heytap.nearx.tangramconfig

import com.heytap.nearx.tangramconfig.anotation.FieldIndex

data class AreaHostEntity(
    @field:FieldIndex(index = 2)
    val countryCode: String? = "",
    @field:FieldIndex(index = 1)
    val host: String = "",
    @field:FieldIndex(index = 3)
    val area: String = "",
    @field:FieldIndex(index = 4)
    val tag: String = "",
    var state: Int = 0){

    /**
     * Builds an entry without a tag, which is then empty.
     */
    constructor(
        countryCode: String? = "",
        host: String = "",
        area: String = "",
        state: Int = 0
    ) : this(
        countryCode = countryCode,
        host = host,
        area = area,
        tag = "",
        state = state
    ) {}

}
