/*
 * Carries one decision across a Parcel: its service, capability and device ids, plus config,
 * capability and card JSON. writeToParcel and ParcelCreator must handle the seven fields in one
 * fixed order, because Parcel reads are positional. CREATOR exposes the creator as the static
 * field Android looks up when unparceling.
 */
package com.garsatia.server.common.bean

import android.os.Parcel
import android.os.Parcelable

class DecisionResult(
    @JvmField val serviceId: String?,
    @JvmField val serviceUrl: String?,
    @JvmField val capabilityId: String?,
    @JvmField val deviceId: String?,
    @JvmField val configJson: String?,
    @JvmField val capabilityJson: Array<String>?,
    @JvmField val cardJson: Array<String>?
) : Parcelable {

    /**
     * Builds an instance with every field null.
     */
    constructor() : this(null, null, null, null, null, null, null)

    override fun describeContents(): Int {
        return 0
    }

    // Only serviceId, serviceUrl and deviceId take part in equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Only an exact class match can be equal; null or any other type is unequal.
        if (javaClass != other?.javaClass) return false

        other as DecisionResult

        if (serviceId != other.serviceId) return false
        if (serviceUrl != other.serviceUrl) return false
        if (deviceId != other.deviceId) return false

        return true
    }

    /**
     * Hashes the same three fields as equals, so equal objects hash alike; when all three are null
     * the hash is 0.
     */
    override fun hashCode(): Int {
        var result = serviceId?.hashCode() ?: 0
        result = 31 * result + (serviceUrl?.hashCode() ?: 0)
        result = 31 * result + (deviceId?.hashCode() ?: 0)
        return result
    }

    /**
     * contentToString prints the array elements rather than the array identities.
     */
    override fun toString(): String {
        return "DecisionResult(serviceId=$serviceId, serviceUrl=$serviceUrl, capabilityId=$capabilityId, deviceId=$deviceId, " +
                "configJson=$configJson, capabilityJson=${capabilityJson?.contentToString()}, " +
                "cardJson=${cardJson?.contentToString()})"
    }

    /**
     * The order must match createFromParcel, and null strings and arrays come back as null after
     * the round trip.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(serviceId)
        dest.writeString(serviceUrl)
        dest.writeString(capabilityId)
        dest.writeString(deviceId)
        dest.writeString(configJson)
        dest.writeStringArray(capabilityJson)
        dest.writeStringArray(cardJson)
    }

    class ParcelCreator : Parcelable.Creator<DecisionResult> {
        override fun createFromParcel(parcel: Parcel): DecisionResult {
            // Arguments are evaluated left to right, so the reads follow the written order: five
            // strings, then two arrays.
            return DecisionResult(parcel.readString(), parcel.readString(),
                parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.createStringArray(), parcel.createStringArray())
        }

        override fun newArray(size: Int): Array<DecisionResult?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DecisionResult> = ParcelCreator()
    }
}
