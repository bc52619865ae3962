/*
 * Holds integer plugin type codes; each value occupies a separate bit.
 */
package com.oplus.garsatia.plugin

import androidx.annotation.Keep

@Keep
object PluginType {
    const val PLUGIN_SEEDLING = 1

    const val PLUGIN_GROUP_CARD = 2

    const val PLUGIN_NEW_TYPE = 4
}
