package com.oplus.garsatia.ums.headset.speakController

/**
 * Delay is fixed when the task is queued: 0 for the first task and 3000 ms when the queue is
 * already running.
 */
data class SpeakTask(
    val utteranceId: String, // default 0
    val subdomain: String, // prompt category such as train or flight
    val serviceId: String, // service id
    val content: String,  // TTS content
    val delayMills: Long, // default 0
) {
    /**
     * Empty placeholder with id "0" and no delay.
     */
    constructor() : this("0", "", "", "", 0L)
}
