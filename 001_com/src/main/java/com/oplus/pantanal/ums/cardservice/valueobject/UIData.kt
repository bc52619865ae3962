/*
 * Carries a UI byte payload and a batch success flag across processes as a Parcelable, sending the
 * flag as the int 1 or 0.
 */
package com.oplus.pantanal.ums.cardservice.valueobject

import android.os.Parcel
import android.os.Parcelable

data class UIData(
    val uiData: ByteArray,
    val batchSuccess: Boolean
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<UIData> {
        override fun createFromParcel(parcel: Parcel): UIData {
            // Reads the array and then the flag, in the same order writeToParcel writes them.
            return UIData(parcel.createByteArray()!!, parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<UIData?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeByteArray(uiData)
        dest.writeInt(if (batchSuccess) 1 else 0)
    }

    /**
     * Compares the array contents rather than the array references that the generated data class
     * equals would compare; hashCode follows the same rule, so equal objects hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as UIData

        if (!uiData.contentEquals(other.uiData)) return false
        return batchSuccess == other.batchSuccess
    }

    override fun hashCode(): Int {
        var result = uiData.contentHashCode()
        result = 31 * result + batchSuccess.hashCode()
        return result
    }
}
