package configsource

import android.content.Context

/** Where the decision points read their configs from: the application's context, set at initialization. */
class ConfigSource {
    lateinit var context: Context

    companion object {
        private val instance = ConfigSource()

        @JvmStatic
        fun get(): ConfigSource = instance
    }
}
