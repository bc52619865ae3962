/*
 * Parcelable holder for a path string and an optional raw card config, so both can travel together
 * in one Parcel.
 */
package com.oplus.ums.card.configuration.data.vo

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO

@Keep
data class PreviewArgBean(
    var upkPath: String?,
    var cardConfig: RawCardConfigPO?
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(upkPath)
        // An int flag of 0 or 1 is written before the config so the reader knows whether config
        // bytes follow; createFromParcel reads it right after the string, so both methods must
        // keep this exact order.
        if (cardConfig == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            cardConfig?.writeToParcel(dest, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<PreviewArgBean> {
        override fun createFromParcel(parcel: Parcel): PreviewArgBean {
            val upkPath = parcel.readString()
            var cardConfig: RawCardConfigPO? = null
            // Any non-zero flag means a config was written, so its fields are read next from the
            // same parcel position.
            if (parcel.readInt() != 0) {
                cardConfig = RawCardConfigPO.CREATOR.createFromParcel(parcel)
            }
            return PreviewArgBean(upkPath, cardConfig)
        }

        override fun newArray(size: Int): Array<PreviewArgBean?> {
            return arrayOfNulls(size)
        }
    }
}
