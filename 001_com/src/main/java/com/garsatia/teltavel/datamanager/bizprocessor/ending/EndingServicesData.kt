/*
 * Carries a single service name as the ending business source payload.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.ending

data class EndingServicesData (
    val serviceName: String = ""
)
