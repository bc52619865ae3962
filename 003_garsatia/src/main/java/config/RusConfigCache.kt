package config

import android.content.Context

/**
 * One cloud-pushed configuration of the group card: its name in the ROM update list, a start hook,
 * and the parser of its content (an empty content means "use the bundled default").
 */
interface RusConfigCache {
    val configName: String

    fun initialize()

    fun parseConfig(context: Context, configString: String)
}
