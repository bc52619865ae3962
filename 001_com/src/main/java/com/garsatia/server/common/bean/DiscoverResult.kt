/*
 * Carries one discovery result across a Parcel: a service id and URL, config JSON, and arrays of
 * capability JSON, device ids and card JSON. writeToParcel and ParcelCreator must agree on the
 * six-field order. Equality and hashing look only at the service id, the URL and the device ids.
 */
package com.garsatia.server.common.bean

import android.os.Parcel
import android.os.Parcelable

class DiscoverResult(
    @JvmField val serviceId: String?,
    @JvmField val serviceUrl: String?,
    @JvmField val configJson: String?,
    @JvmField val capabilityJson: Array<String>?,
    @JvmField val deviceIds: Array<String>?,
    @JvmField val cardJson: Array<String>?
) : Parcelable {

    /**
     * Builds an instance with every field null.
     */
    constructor() : this(null, null, null, null, null, null)

    override fun describeContents(): Int {
        return 0
    }

    // Only serviceId, serviceUrl and deviceIds take part in equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Only the exact same class can be equal; null or any other type is unequal.
        if (javaClass != other?.javaClass) return false

        other as DiscoverResult

        if (serviceId != other.serviceId) return false
        if (serviceUrl != other.serviceUrl) return false
        // Arrays are compared by content, not identity: ["a","b"] equals another ["a","b"], while
        // null matches only null.
        if (deviceIds != null) {
            if (other.deviceIds == null || !deviceIds.contentEquals(other.deviceIds)) return false
        } else if (other.deviceIds != null) return false

        return true
    }

    override fun hashCode(): Int {
        var result = serviceId?.hashCode() ?: 0
        result = 31 * result + (serviceUrl?.hashCode() ?: 0)
        // contentHashCode pairs with the contentEquals check in equals, so equal device arrays
        // hash alike.
        result = 31 * result + (deviceIds?.contentHashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "DiscoverResult(serviceId=$serviceId, serviceUrl=$serviceUrl, configJson=$configJson, " +
                "capabilityJson=${capabilityJson?.contentToString()}, deviceIds=${deviceIds?.contentToString()}, " +
                "cardJson=${cardJson?.contentToString()})"
    }

    /**
     * The order must match createFromParcel: three strings, then three string arrays.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(serviceId)
        dest.writeString(serviceUrl)
        dest.writeString(configJson)
        dest.writeStringArray(capabilityJson)
        dest.writeStringArray(deviceIds)
        dest.writeStringArray(cardJson)
    }

    class ParcelCreator : Parcelable.Creator<DiscoverResult> {
        /**
         * Reads follow the written order, and null arrays come back as null.
         */
        override fun createFromParcel(parcel: Parcel): DiscoverResult {
            return DiscoverResult(parcel.readString(), parcel.readString(),
                parcel.readString(), parcel.createStringArray(),
                parcel.createStringArray(), parcel.createStringArray())
        }

        override fun newArray(size: Int): Array<DiscoverResult?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DiscoverResult> = ParcelCreator()
    }
}
