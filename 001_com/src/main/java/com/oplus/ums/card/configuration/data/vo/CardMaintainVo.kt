/*
 * Maintenance window data that is Parcelable. Its fields are written as two strings, then the
 * start and end longs. CREATOR must read them back in that exact order.
 */
package com.oplus.ums.card.configuration.data.vo

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class CardMaintainVo(
    val style: String = "",
    val description: String = "",
    val startTime: Long = 0L,  // utc millis milliseconds
    val endTime: Long = 0L // utc millis milliseconds
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(style)
        dest.writeString(description)
        dest.writeLong(startTime)
        dest.writeLong(endTime)
    }

    override fun toString(): String {
        return "CardMaintainVo(style=$style, description=$description, startTime=$startTime, endTime=$endTime)"
    }

    companion object CREATOR : Parcelable.Creator<CardMaintainVo> {
        override fun createFromParcel(parcel: Parcel): CardMaintainVo {
            // The !! throws if a null string is read. writeToParcel only writes non-null strings,
            // so a parcel it wrote always has them.
            val style = parcel.readString()!!
            val description = parcel.readString()!!
            val start = parcel.readLong()
            val end = parcel.readLong()
            return CardMaintainVo(style, description, start, end)
        }

        override fun newArray(size: Int): Array<CardMaintainVo?> {
            return arrayOfNulls(size)
        }
    }
}
