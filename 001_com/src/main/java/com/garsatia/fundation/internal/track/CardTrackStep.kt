/*
 * Record of one tracked step: process and step codes, creation time, a thread-safe sub-step list
 * and a reportData flag; the short constructor stamps the current time.
 */
package com.garsatia.fundation.internal.track

import java.util.concurrent.CopyOnWriteArrayList

data class CardTrackStep(val processCode: Int,
                         val stepCode: Int,
                         val timestamp: Long,
                         val subStepArr: CopyOnWriteArrayList<Int>,
                         val reportData: Boolean,
) {
    constructor(processCode: Int, stepCode: Int, reportData: Boolean)
            : this(processCode, stepCode, System.currentTimeMillis(),
        CopyOnWriteArrayList(), reportData)

}
