/*
 * Value type for a queued command whose equality follows the bytes of its payload.
 */
package com.oplus.channel.server.data

/**
 * One queued command for a client. methodType: 0 request, 1 request once, 2 observe,
 * 3 replace observe, 4 stop observe.
 */
data class Command(
    val methodType: Int,
    val callbackId: String,
    val data: ByteArray? = null,
    val businessTag: Any? = null
) {
    /**
     * Payloads are compared by content, and a null payload equals only another null payload.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Command) return false
        return methodType == other.methodType && callbackId == other.callbackId &&
            (data?.contentEquals(other.data) ?: (other.data == null)) && businessTag == other.businessTag
    }

    /**
     * businessTag is left out of the hash; commands that are equal by equals still share the three
     * hashed fields.
     */
    override fun hashCode(): Int {
        return 31 * (31 * methodType + callbackId.hashCode()) + (data?.contentHashCode() ?: 0)
    }

    override fun toString(): String {
        return "Command(methodType=$methodType, callbackId=$callbackId, dataSize=${data?.size}, businessTag=$businessTag)"
    }
}
