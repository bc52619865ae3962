package app.seedling

import androidx.annotation.Keep

/**
 * One row of action_mapping: on an OS version of at least [minOsVer], intent action [actionIn]
 * is served as [actionOut] (columns action_in, action_out, min_os_ver).
 */
@Keep
data class ActionMapping(
    var actionIn: String?,
    var actionOut: String?,
    var minOsVer: Int = -1
) {
    /** Row id; 0 lets the database pick one (the insert writes it through nullif). */
    @JvmField
    var id: Long = 0

    /** A mapping is usable once it names both actions. */
    val isValid: Boolean
        get() = !actionIn.isNullOrEmpty() && !actionOut.isNullOrEmpty()
}
