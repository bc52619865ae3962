/*
 * Holds one seedling type string, read and written by Gson under the JSON key "seedling-type".
 */
package app.interactive.model

import com.google.gson.annotations.SerializedName

class Interactive2(@SerializedName("seedling-type") private val seedlingType: String) {
    /**
     * Equality and hash codes depend only on seedlingType, so instances with the same type are
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Interactive2) return false
        return seedlingType == other.seedlingType
    }

    override fun hashCode(): Int {
        return seedlingType.hashCode()
    }

    override fun toString(): String {
        return "Interactive(seedlingType=$seedlingType)"
    }
}
