package com.oplus.nearx.track.internal.common.ntp

import com.oplus.nearx.track.internal.utils.LogHelper
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

/**
 * The time events are stamped with: the device clock corrected by the offset to the configured
 * NTP server once one answered. Callbacks get (time, type) at once, type 1 for the server's time
 * and 0 for the device's.
 */
object NtpHelper {
    const val TIME_TYPE_LOCAL = 0
    const val TIME_TYPE_NTP = 1
    private const val NTP_PORT = 123
    private const val TIMEOUT_MS = 5000
    // seconds from 1900-01-01 (NTP epoch) to 1970-01-01
    private const val OFFSET_1900_TO_1970 = 2208988800L

    @Volatile
    private var offset: Long? = null

    @JvmStatic
    fun getNtpTime(callback: (Long, Int) -> Unit) {
        val current = offset
        if (current != null) {
            callback(System.currentTimeMillis() + current, TIME_TYPE_NTP)
        } else {
            callback(System.currentTimeMillis(), TIME_TYPE_LOCAL)
        }
    }

    @JvmStatic
    fun getTime(callback: (Long, Int) -> Unit) = getNtpTime(callback)

    /**
     * Asks the server for its time once, off the calling thread.
     */
    @JvmStatic
    fun initNetTimeAsync(server: String) {
        LogHelper.execute {
            runCatching { offset = requestOffset(server) }.onFailure {
                LogHelper.logger.w("NtpHelper", "initNetTimeAsync $server error=$it")
            }
        }
    }

    private fun requestOffset(server: String): Long = DatagramSocket().use { socket ->
        socket.soTimeout = TIMEOUT_MS
        val buffer = ByteArray(48)
        // LI 0, version 3, mode 3 (client)
        buffer[0] = 0x1B
        val address = InetAddress.getByName(server)
        val sendTime = System.currentTimeMillis()
        socket.send(DatagramPacket(buffer, buffer.size, address, NTP_PORT))
        val response = DatagramPacket(buffer, buffer.size)
        socket.receive(response)
        val receiveTime = System.currentTimeMillis()
        val seconds = readUnsigned32(buffer, 40)
        val fraction = readUnsigned32(buffer, 44)
        val serverTime = (seconds - OFFSET_1900_TO_1970) * 1000 + fraction * 1000 / 0x100000000L
        serverTime + (receiveTime - sendTime) / 2 - receiveTime
    }

    private fun readUnsigned32(buffer: ByteArray, index: Int): Long =
        (0 until 4).fold(0L) { value, i -> (value shl 8) or (buffer[index + i].toLong() and 0xFF) }
}
