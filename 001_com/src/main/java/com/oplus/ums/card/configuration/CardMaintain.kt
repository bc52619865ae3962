/*
 * Holds two display strings, both defaulting to empty, and sends them through a Parcel as two
 * strings in field order.
 */
package com.oplus.ums.card.configuration

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class CardMaintain(
    val style: String = "",
    val description: String = ""
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CardMaintain> = CardMaintainCreator()
    }

    class CardMaintainCreator : Parcelable.Creator<CardMaintain> {
        override fun createFromParcel(parcel: Parcel) =
            CardMaintain(
                parcel.readString() ?: "",
                parcel.readString() ?: "",
            )

        override fun newArray(size: Int): Array<CardMaintain?> {
            return arrayOfNulls(size)
        }

    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Must match createFromParcel: style first, then description.
        dest.writeString(style)
        dest.writeString(description)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "CardMaintain(style='$style', description='$description')"
    }


}
