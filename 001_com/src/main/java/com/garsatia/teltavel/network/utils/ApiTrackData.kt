/*
 * Holds timing and identity fields for one API call and hands them on only when type, request id
 * and both timestamps are all set.
 */
package com.garsatia.teltavel.network.utils

import app.log.AppLogger

data class ApiTrackData(
    var type: String = "",
    var startTime: Long = 0L,
    var endTime: Long = 0L,
    var requestId: String = "",
    var summaryLength: Int? = 0,
    var status: Int? = -1,
    var requestModel: Int = 0
) {
    fun reportIfComplete() {
        // A timestamp of 0 counts as unset, so a call missing either end is only logged.
        if (type.isNotEmpty() && startTime != 0L && endTime != 0L && requestId.isNotEmpty()) {
            report()
        } else {
            AppLogger.d("ApiTrackData", "")
        }
    }

    private fun report() {
    }
}
