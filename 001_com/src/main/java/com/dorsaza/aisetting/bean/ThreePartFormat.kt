/*
 * A value of three strings that can travel through a Parcel, written and read back in the fixed
 * order type, status, name.
 */
package com.dorsaza.aisetting.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class ThreePartFormat(val type:String,val status:String,val name:String):
    Parcelable {
    /**
     * Reads in the same order that writeToParcel writes; a null string read from the parcel
     * becomes the text "null" through toString.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString().toString(), parcel.readString().toString(), parcel.readString().toString() ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(status)
        parcel.writeString(name)

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ThreePartFormat> {
        override fun createFromParcel(parcel: Parcel): ThreePartFormat {
            return ThreePartFormat(parcel)
        }

        override fun newArray(size: Int): Array<ThreePartFormat?> {
            return arrayOfNulls(size)
        }
    }
}
