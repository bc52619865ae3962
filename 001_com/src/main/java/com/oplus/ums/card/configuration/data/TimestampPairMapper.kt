/*
 * Maps a string key to a pair of that key and the timestamp fixed at construction together with
 * true, so every key gets the same timestamp.
 */
package com.oplus.ums.card.configuration.data

class TimestampPairMapper(val timestamp: Long) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = (p1 as String) to Pair(timestamp, true)
}
