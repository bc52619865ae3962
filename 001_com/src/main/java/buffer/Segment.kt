/*
 * A node in a circular doubly linked list that holds a byte array whose readable bytes lie in
 * [pos, limit); several segments can share one array.
 */
package buffer

class Segment {
    @JvmField
    val data: ByteArray

    @JvmField
    var pos: Int = 0

    @JvmField
    var limit: Int = 0

    @JvmField
    var shared: Boolean = false

    @JvmField
    val owner: Boolean

    @JvmField
    var next: Segment? = null

    @JvmField
    var prev: Segment? = null

    constructor() {
        data = ByteArray(8192)
        owner = true
        shared = false
    }

    constructor(data: ByteArray, pos: Int, limit: Int, shared: Boolean, owner: Boolean) {
        this.data = data
        this.pos = pos
        this.limit = limit
        this.shared = shared
        this.owner = owner
    }

    /**
     * Returns the successor, or null when this was the ring's only node; both links must be
     * non-null.
     */
    fun pop(): Segment? {
        val result = if (next === this) null else next

        prev!!.next = next
        next!!.prev = prev
        next = null
        prev = null

        return result
    }

    fun push(segment: Segment) {
        segment.prev = this
        segment.next = next
        next!!.prev = segment
        next = segment
    }

    /**
     * Both segments now see one array, so this one is flagged shared, and the copy is not an
     * owner, so writeTo refuses it as a sink.
     */
    fun sharedCopy(): Segment {
        shared = true
        return Segment(data, pos, limit, true, false)
    }

    fun writeTo(sink: Segment, byteCount: Int) {
        check(sink.owner) { "only owner can write" }

        // For example, with sink pos 4000, limit 8000 and byteCount 1000, 9000 is over 8192, but
        // 5000 bytes fit, so the 4000 live bytes first move to index 0.
        if (sink.limit + byteCount > 8192) {
            if (sink.shared) throw IllegalArgumentException()
            if (sink.limit + byteCount - sink.pos > 8192) throw IllegalArgumentException()

            // 空间不足时先把 sink 中已有的数据移到开头
            sink.data.copyInto(sink.data, 0, sink.pos, sink.limit)
            sink.limit -= sink.pos
            sink.pos = 0
        }

        data.copyInto(sink.data, sink.limit, pos, pos + byteCount)
        sink.limit += byteCount
        pos += byteCount
    }
}
