/*
 * Groups Limit entries under an operation string and parcels the list by passing each element to
 * Limit's own write and read code. Because Limit records are nested in this layout, any change to
 * Limit's parcel order also changes this one.
 */
package com.oplus.ums.card.configuration.data.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class LimitGroupItem(
    val operation: String? = "",
    val limitList: List<Limit>?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        operation = parcel.readString(),
        if (parcel.readInt() == 0) null else mutableListOf<Limit>().also { limitList ->
            for (index in 0 until parcel.readInt()) {
                limitList.add(Limit(parcel))
            }
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(operation)
            // Writes flag 1 and then the size before the elements so the reader knows how many to
            // read; an empty list gives 1,0 and is rebuilt as empty rather than null.
            limitList?.let {
                writeInt(1)
                writeInt(it.size)
                it.forEach { limit ->
                    limit.writeToParcel(this@with, flags)
                }
            } ?: writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LimitGroupItem> {
        override fun createFromParcel(parcel: Parcel): LimitGroupItem {
            return LimitGroupItem(parcel)
        }

        override fun newArray(size: Int): Array<LimitGroupItem?> {
            return arrayOfNulls(size)
        }
    }

}
