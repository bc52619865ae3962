/*
 * Pairs a CardConfig with an integer cause code so both can cross a Parcel together.
 */
package com.oplus.ums.card.configuration

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class CardConfigExtra(
    val config: CardConfig,
    /**
     * 记录无效 config 的失败原因
     */
    val invalidCause: Int
):Parcelable {

    class CardConfigExtraCreator : Parcelable.Creator<CardConfigExtra> {
        override fun createFromParcel(parcel: Parcel): CardConfigExtra {
            // Reads in the same order writeToParcel writes: the nested config's fields first, then
            // the cause int. Reordering either side would misread the stream.
            return CardConfigExtra(CardConfig.CREATOR.createFromParcel(parcel), parcel.readInt())
        }

        override fun newArray(size: Int): Array<CardConfigExtra?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CardConfigExtra> = CardConfigExtraCreator()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        config.writeToParcel(dest, flags)
        dest.writeInt(invalidCause)
    }

    override fun describeContents(): Int {
        return 0
    }
}
