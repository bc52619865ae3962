// Stand-in for the host's seedling support SDK card options bean, which can't be had: the type the card updaters take.
package com.oplus.pantanal.seedling.update

open class SeedlingCardOptions {
    var dataSourcePkgName: String? = null
    var extensibleActionMap: Map<String, Any?>? = null
    var grade: Int? = null
    var isMilestone: Boolean = false

    override fun toString(): String =
        "SeedlingCardOptions(dataSourcePkgName=$dataSourcePkgName, grade=$grade, isMilestone=$isMilestone, " +
            "extensibleActionMap=$extensibleActionMap)"
}
