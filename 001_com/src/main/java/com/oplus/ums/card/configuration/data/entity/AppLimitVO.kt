/*
 * Parcelable limit value with an operation name and an optional list of limit groups;
 * writeToParcel and CREATOR must handle the fields in the same order.
 */
package com.oplus.ums.card.configuration.data.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class AppLimitVO(
    val operation: String? = "",
    val limitGroup: List<LimitGroupItem>?,
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(operation)
            // A 0 flag marks a null list; otherwise the flag is 1, then the count, then each item.
            // An empty list therefore writes 1 then 0 and reads back as empty, not null.
            if (limitGroup == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(limitGroup.size)
                limitGroup.forEach { it1 ->
                    it1.writeToParcel(dest, flags)
                }
            }
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AppLimitVO> = object : Parcelable.Creator<AppLimitVO> {
            override fun createFromParcel(source: Parcel): AppLimitVO {
                val operation = source.readString()
                var limitGroup: MutableList<LimitGroupItem>? = null
                if (source.readInt() == 0) {
                    limitGroup = null
                } else {
                    val size = source.readInt()
                    limitGroup = ArrayList(size)
                    // Each item is read by LimitGroupItem's CREATOR, mirroring the writeToParcel
                    // call that wrote it.
                    repeat(size) {
                        limitGroup.add(LimitGroupItem.CREATOR.createFromParcel(source))
                    }
                }
                return AppLimitVO(operation, limitGroup)
            }

            override fun newArray(size: Int): Array<AppLimitVO?> = arrayOfNulls(size)
        }
    }
}
