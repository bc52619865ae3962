package config

/** A parsed service group priority config; its priorities go straight to [com.garsatia.server.common.utils.AcSharedPreferences]. */
class GroupPriorityConfig {
    @JvmField
    var version: String? = null

    override fun toString(): String = "GroupPriorityConfig(version=$version)"
}
