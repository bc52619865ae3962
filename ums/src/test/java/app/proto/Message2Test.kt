/*
 * Sends a nano-protobuf Message2 with two items through toByteArray and mergeFrom. It checks that
 * in-range fields come back and that out-of-range enum values on the wire leave the parsed fields
 * at their defaults.
 */
package app.proto

import com.google.protobuf.nano.MessageNano
import org.junit.Assert.assertEquals
import org.junit.Test

class Message2Test {

    @Test
    fun itemsSurviveTheWireAndOutOfRangeEnumsKeepTheirDefault() {
        val message = Message2().apply {
            items = arrayOf(
                Message2.Item().apply { name = "weather"; mode = 3; order = 0; enabled = true },
                Message2.Item().apply { name = "music"; mode = 9; scale = 7 }
            )
        }

        val parsed = MessageNano.mergeFrom(Message2(), MessageNano.toByteArray(message))

        assertEquals(2, parsed.items.size)
        assertEquals("weather", parsed.items[0].name)
        assertEquals(3, parsed.items[0].mode)
        assertEquals(0, parsed.items[0].order)
        assertEquals(true, parsed.items[0].enabled)
        // mode accepts 1..5 and scale 1..3: other values on the wire leave the defaults (1).
        assertEquals(1, parsed.items[1].mode)
        assertEquals(1, parsed.items[1].scale)
        // The second item never set order, so it reads back as its default of -1.
        assertEquals(-1, parsed.items[1].order)
    }
}
