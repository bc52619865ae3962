package com.oplus.cardservice.repository.request.data

import android.os.Parcel
import android.os.Parcelable

/**
 * A card that a client shows, as handed across processes in a Bundle: its type, business id,
 * host id and the source that shows it.
 */
data class CardShowInfo(
    @JvmField val type: String,
    @JvmField val cardId: String,
    @JvmField val hostId: String,
    @JvmField val source: Int
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeString(cardId)
        dest.writeString(hostId)
        dest.writeInt(source)
    }

    companion object CREATOR : Parcelable.Creator<CardShowInfo> {
        override fun createFromParcel(source: Parcel): CardShowInfo =
            CardShowInfo(source.readString().orEmpty(), source.readString().orEmpty(), source.readString().orEmpty(), source.readInt())

        override fun newArray(size: Int): Array<CardShowInfo?> = arrayOfNulls(size)
    }
}
