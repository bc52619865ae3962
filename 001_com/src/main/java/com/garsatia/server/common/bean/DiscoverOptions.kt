/*
 * Carries discovery filters across a Parcel: device ids, a service id and URL, a standard
 * capability id, and an optional ServiceIntent. writeToParcel and ParcelCreator share one field
 * order, and a 0/1 int marks whether the intent is present. ServiceIntent has no fields of its
 * own, but it still writes and reads one int so both sides stay aligned. Equality and hashing
 * cover all five fields.
 */
package com.garsatia.server.common.bean

import android.os.Parcel
import android.os.Parcelable

class DiscoverOptions(
    @JvmField val deviceIds: List<String>?,
    @JvmField val serviceId: String?,
    @JvmField val serviceUrl: String?,
    @JvmField val standardCapabilityId: String?,
    @JvmField val intent: ServiceIntent?
) : Parcelable {

    /**
     * Builds an instance with every field null.
     */
    constructor() : this(null, null, null, null, null)

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Null or any non-DiscoverOptions object is unequal; the class is final, so this is-check
        // matches only the exact type.
        if (other !is DiscoverOptions) return false

        if (deviceIds != other.deviceIds) return false
        if (serviceId != other.serviceId) return false
        if (serviceUrl != other.serviceUrl) return false
        if (standardCapabilityId != other.standardCapabilityId) return false
        if (intent != other.intent) return false

        return true
    }

    /**
     * Combines all five fields with the usual 31 multiplier, so an instance with every field null
     * hashes to 0.
     */
    override fun hashCode(): Int {
        var result = deviceIds?.hashCode() ?: 0
        result = 31 * result + (serviceId?.hashCode() ?: 0)
        result = 31 * result + (serviceUrl?.hashCode() ?: 0)
        result = 31 * result + (standardCapabilityId?.hashCode() ?: 0)
        result = 31 * result + (intent?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "DiscoverOptions(deviceIds=$deviceIds, serviceId=$serviceId, serviceUrl=$serviceUrl, " +
                "standardCapabilityId=$standardCapabilityId, intent=$intent)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The list is written as strings and read back with createStringArrayList, so any List
        // implementation comes back as an ArrayList.
        dest.writeStringList(deviceIds)
        dest.writeString(serviceId)
        dest.writeString(serviceUrl)
        dest.writeString(standardCapabilityId)
        // A leading flag marks whether an intent follows
        if (intent == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            intent.writeToParcel(dest, flags)
        }
    }

    class ParcelCreator : Parcelable.Creator<DiscoverOptions> {
        override fun createFromParcel(parcel: Parcel): DiscoverOptions {
            // Reads run left to right, so the flag int is read last and decides whether
            // ServiceIntent's creator consumes the next bytes. For example, a flag of 0 gives a
            // null intent and nothing more is read.
            return DiscoverOptions(parcel.createStringArrayList(), parcel.readString(),
                parcel.readString(), parcel.readString(),
                if (parcel.readInt() == 0) null else ServiceIntent.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<DiscoverOptions?> {
            return arrayOfNulls(size)
        }
    }

    class ServiceIntent : Parcelable {

        constructor()

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // A single int 1 is this object's whole body, and the creator reads it and discards
            // it.
            dest.writeInt(1)
        }

        class ServiceIntentCreator : Parcelable.Creator<ServiceIntent> {
            override fun createFromParcel(parcel: Parcel): ServiceIntent {
                parcel.readInt()
                return ServiceIntent()
            }

            override fun newArray(size: Int): Array<ServiceIntent?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ServiceIntent> = ServiceIntentCreator()
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DiscoverOptions> = ParcelCreator()
    }
}
