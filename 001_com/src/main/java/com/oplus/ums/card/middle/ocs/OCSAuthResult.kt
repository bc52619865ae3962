/*
 * Holds the authorized packages, result text and whether checking threw.
 */
package com.oplus.ums.card.middle.ocs

data class OCSAuthResult(
    val legalPackageList: List<String>,
    val authResultMessage: String,
    val isOcsExceptional: Boolean
)
