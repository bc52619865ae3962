/*
 * Parcelable value object for one tracking event, holding an event id, tag, data string and path.
 * writeToParcel and the parcel constructor use the same field order, which must stay in step, and
 * CREATOR rebuilds instances from a parcel. Equality and hashing both cover all four fields, so
 * equal beans hash alike.
 */
package com.oplus.ums.common.track

import android.os.Parcel
import android.os.Parcelable

/**
 * UMS上报数据
 *
 * @property id 事件id
 * @property tag 当前上报事件的标签
 * @property data 额外参数信息。需满足{键=值,键=值...}的格式要求，键和值均不能包含“=”、“,”和“空白字符”
 */
class TrackBean(
    val id: String,
    val tag: String,
    val data: String,
    val path: String,
) : Parcelable {

    /**
     * Reads fields in write order. A null id or path makes the !! throw, while a null tag or data
     * becomes an empty string.
     */
    constructor(parcel: Parcel) : this(
        id = parcel.readString()!!,
        tag = parcel.readString().orEmpty(),
        data = parcel.readString().orEmpty(),
        path = parcel.readString()!!,
    )

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(tag)
        parcel.writeString(data)
        parcel.writeString(path)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TrackBean) return false
        if (id != other.id) return false
        if (tag != other.tag) return false
        if (data != other.data) return false
        if (path != other.path) return false
        return true
    }

    override fun hashCode(): Int {
        return generateHash(eventHash = id.hashCode(), tagHash = tag.hashCode(), dataHash = data.hashCode(), path = path)
    }

    override fun toString(): String {
        return "TrackBean(id=$id, tag=$tag, data=$data, path=$path)"
    }

    private fun generateHash(eventHash: Int, tagHash: Int, dataHash: Int, path: String): Int {
        var result = eventHash
        result = 31 * result + tagHash
        result = 31 * result + dataHash
        // Uses the usual multiply-by-31 mix. For example, field hashes 1, 2, 3 and 4 give
        // ((1*31+2)*31+3)*31+4 = 31810.
        result = 31 * result + path.hashCode()
        return result
    }

    companion object CREATOR : Parcelable.Creator<TrackBean> {

        override fun createFromParcel(parcel: Parcel): TrackBean {
            return TrackBean(parcel)
        }

        override fun newArray(size: Int): Array<out TrackBean?> {
            return arrayOfNulls(size)
        }
    }
}
