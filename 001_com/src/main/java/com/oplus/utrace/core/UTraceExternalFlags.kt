/*
 * Flags supplied from outside the core; allowCloudData gates cloud config loading.
 */
package com.oplus.utrace.core

interface UTraceExternalFlags {
    fun allowCloudData(): Boolean
    val isDomestic: Boolean
    val osVersion: Int
    val buildType: String
}
