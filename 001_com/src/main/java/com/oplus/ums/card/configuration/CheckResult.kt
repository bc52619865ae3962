/*
 * Carries item counts and found flags for three sources: cache, card database and cloud database.
 * They cross a Parcel as six ints in constructor order, and the three flags are encoded as ints.
 */
package com.oplus.ums.card.configuration

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class CheckResult(
    val cacheCount: Int,
    val cardDbCount: Int,
    val cloudCardCount: Int,
    val foundInCache: Boolean,
    val foundInDb: Boolean,
    val foundInCloudDb: Boolean
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CheckResult> = CheckResultCreator()
    }

    class CheckResultCreator : Parcelable.Creator<CheckResult> {
        override fun createFromParcel(parcel: Parcel) =
            CheckResult(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
            )


        override fun newArray(size: Int): Array<CheckResult?> {
            return arrayOfNulls(size)
        }

    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // This write order must stay in step with the reader. Adding a field on only one side
        // would shift every later value.
        dest.writeInt(cacheCount)
        dest.writeInt(cardDbCount)
        dest.writeInt(cloudCardCount)
        dest.writeInt(if (foundInCache) 1 else 0)
        dest.writeInt(if (foundInDb) 1 else 0)
        dest.writeInt(if (foundInCloudDb) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }
}
