package com.oplus.nearx.track.internal.common

/**
 * Business events and the SDK's own technical events are stored and uploaded apart.
 */
enum class DataType(val value: Int) {
    BIZ(1),
    TECH(2);

    fun value(): Int = value
}

/**
 * How an event is uploaded: at once, on a timer, or in hashed batches.
 */
enum class UploadType(val value: Int) {
    TIMING(1),
    REALTIME(2),
    HASH(3);

    val uploadType: Int get() = value

    fun value(): Int = value
}

/**
 * Which networks an event may be uploaded on.
 */
enum class EventNetType(val value: Int) {
    NET_TYPE_ALL_NET(1),
    NET_TYPE_WIFI(2);

    fun value(): Int = value
}
