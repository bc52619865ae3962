/*
 * One name/value config row; both fields default to empty and carry field indexes.
 */
package com.garsatia.server.lifemanager.cloudconfig

import androidx.annotation.Keep
import com.heytap.nearx.tangramconfig.anotation.FieldIndex

@Keep
data class ConfigData(
    @field:FieldIndex(index = 1) val name: String = "",
    @field:FieldIndex(index = 2) val value: String = ""
)
