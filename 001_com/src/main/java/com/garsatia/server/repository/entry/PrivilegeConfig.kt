/*
 * Pairs a version number with a mutable list of privilege entries.
 */
package com.garsatia.server.repository.entry

import androidx.annotation.Keep

@Keep
data class PrivilegeConfig(val version: Long, val data: MutableList<PrivilegeInfo>)
