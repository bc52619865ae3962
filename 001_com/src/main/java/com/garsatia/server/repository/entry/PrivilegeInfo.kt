/*
 * Links a service id to a package name and description, each defaulting to empty.
 */
package com.garsatia.server.repository.entry

import androidx.annotation.Keep

@Keep
data class PrivilegeInfo(var serviceId: String = "", var packageName: String = "",
                         var serviceDescribe: String = "")
