package com.garsatia.server.content.servicecore.utils

import com.garsatia.server.content.discover.privilege.PrivilegeConfigReader
import java.util.concurrent.atomic.AtomicBoolean

/** The privilege config for when the cloud's isn't stored yet. */
object PrivilegeHelper {

    /** The privilege config that the app ships. */
    val localPrivilege: String
        get() = PrivilegeConfigReader.readLocalConfig()

    /** Whether the missing cloud config was reported already; it is reported once a process. */
    val hasReported = AtomicBoolean(false)
}
