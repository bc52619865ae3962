/*
 * Moves a subdomain name and an optional list of service ids through Android parcels, with the
 * creator reading both fields back in the order writeToParcel writes them.
 */
package com.garsatia.server.content.settings

import android.os.Parcel
import android.os.Parcelable

/**
 * subdomain info.
 */
data class SubDomainInfo(
    val subdomain: String,
    val serviceIds: List<String>?
) : Parcelable {

    companion object {
        /**
         * Exposes CREATOR as a static field, where Android looks it up by name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<SubDomainInfo> = SubDomainInfoCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            writeString(subdomain)
            writeStringList(serviceIds)
        }
    }

    class SubDomainInfoCreator : Parcelable.Creator<SubDomainInfo> {
        override fun createFromParcel(parcel: Parcel): SubDomainInfo {
            // The cast throws if the parcel holds a null string.
            return SubDomainInfo(parcel.readString() as String, parcel.createStringArrayList())
        }

        override fun newArray(size: Int): Array<SubDomainInfo?> {
            return arrayOfNulls(size)
        }
    }
}
