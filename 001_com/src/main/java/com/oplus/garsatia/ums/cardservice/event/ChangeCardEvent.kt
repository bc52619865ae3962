/*
 * Carries a card change across a Parcel: the card identity, a change type and optional UI data,
 * written by writeToParcel and rebuilt by CREATOR in the same field order.
 */
package com.oplus.garsatia.ums.cardservice.event

import android.os.Parcel
import android.os.Parcelable

import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.pantanal.ums.cardservice.valueobject.UIData

class ChangeCardEvent(
    val cardIdentify: CardIdentify,
    val changeType: Int,
    val uiData: UIData?
) :
    Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order here must match createFromParcel exactly, since Parcel reads are positional.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        cardIdentify.writeToParcel(dest, flags)
        dest.writeInt(changeType)
        // A 0/1 presence marker precedes uiData so the reader knows whether UIData bytes follow;
        // e.g. null writes only 0.
        if (uiData == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            uiData.writeToParcel(dest, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChangeCardEvent> = ChangeCardEventCreator()
    }

    class ChangeCardEventCreator : Parcelable.Creator<ChangeCardEvent> {
        override fun createFromParcel(source: Parcel): ChangeCardEvent {
            // Arguments evaluate left to right, so reads follow the write order: identity,
            // changeType, then the presence marker, and UIData is read only when it was nonzero.
            return ChangeCardEvent(
                CardIdentify.CREATOR.createFromParcel(source),
                source.readInt(),
                if (source.readInt() == 0) null else UIData.CREATOR.createFromParcel(
                    source
                )
            )
        }

        override fun newArray(size: Int): Array<ChangeCardEvent?> {
            return arrayOfNulls(size)
        }
    }
}
