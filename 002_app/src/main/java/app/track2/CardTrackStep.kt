/*
 * Holds one recorded step: process and step codes, creation time, sub-step strings, a reportDate
 * flag and an optional check result.
 */
package app.track2

import java.util.concurrent.CopyOnWriteArrayList

internal data class CardTrackStep(
    val processCode: Int,
    val stepCode: Int,
    val timestamp: Long = System.currentTimeMillis(),
    val subStepArr: CopyOnWriteArrayList<String> = CopyOnWriteArrayList(),
    val reportDate:Boolean = false,
    val checkResult: Boolean? = null,
)
