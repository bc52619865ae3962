/*
 * Describes a limit made of a key, an ext, an op code and a string list, and flattens it into an
 * Android Parcel. The Parcel constructor must read fields in the same order that writeToParcel
 * writes them: key, ext, a presence flag with op, then the list.
 */
package com.oplus.ums.card.configuration.data.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class Limit(
    val key: String? = "",
    val ext: String? = "",
    val op: Int? = 0,
    val list: List<String?>?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        key = parcel.readString(),
        ext = parcel.readString(),
        op = if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.createStringArrayList()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(key)
            writeString(ext)
            // A present op writes flag 1 and then the value (op=5 gives 1,5), while a null op
            // writes only 0.
            op?.let {
                writeInt(1)
                writeInt(op)
            } ?: writeInt(0)
            writeStringList(list)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Limit> {
        override fun createFromParcel(parcel: Parcel): Limit {
            return Limit(parcel)
        }

        override fun newArray(size: Int): Array<Limit?> {
            return arrayOfNulls(size)
        }
    }

}
