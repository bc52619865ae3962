package com.oplus.ms.dynamic.manager.beans

import android.os.Parcel
import android.os.Parcelable

/**
 * One data update of a seedling card that the main process hands to the running-service process
 * (IRunningService.asyncAllCardUpdateData) and that RunningManager caches per service instance:
 * the newest [updateTime] wins. [updatePolicy] 1 also refreshes the bare service's cache, 2 only
 * the given key. Written from its callers.
 */
data class UpdateResultEntity(
    val serviceId: String?,
    val seedlingCardId: String?,
    val seedlingCardOptions: String?,
    val data: String?,
    val pageId: String?,
    val aldeVikCode: Long,
    val instanceId: String?,
    val updateTime: Long,
    val dataCreateTime: Long,
    val updatePolicy: Int
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(serviceId)
        dest.writeString(seedlingCardId)
        dest.writeString(seedlingCardOptions)
        dest.writeString(data)
        dest.writeString(pageId)
        dest.writeLong(aldeVikCode)
        dest.writeString(instanceId)
        dest.writeLong(updateTime)
        dest.writeLong(dataCreateTime)
        dest.writeInt(updatePolicy)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UpdateResultEntity> {
            override fun createFromParcel(parcel: Parcel): UpdateResultEntity = UpdateResultEntity(parcel)

            override fun newArray(size: Int): Array<UpdateResultEntity?> = arrayOfNulls(size)
        }
    }
}
