/*
 * Holds one cloud key–value property; FieldIndex 1 and 2 map key and value.
 */
package com.oplus.utrace.core.cloud

import com.heytap.nearx.tangramconfig.anotation.FieldIndex

class CloudPropertiesEntity {
    @FieldIndex(
        index = 1
    )
    var key: String = ""

    @FieldIndex(
        index = 2
    )
    var value: String = ""

}
