/*
 * Holds the fields that describe one decision intent and makes the object Parcelable, but only
 * mIntentId and mPolicyName cross a Parcel. An instance rebuilt from a Parcel keeps the defaults
 * for scene, service, service instance and remove cause. The read constructor and writeToParcel
 * must handle the two fields in the same order.
 */
package com.garsatia.server.servicedecision.lifeCycleManager.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * 决策意图信息
 */
@Keep
class DecisionIntentInfo() : Parcelable {
    @Keep
    var mSceneId: Long = 0
    @Keep
    var mServiceId: String? = null
    @Keep
    var mServiceInstanceId: String? = null
    @Keep
    var mRemoveCause: Int = 7

    @Keep
    var mIntentId: Long? = null

    @Keep
    var mPolicyName: String? = null

    constructor(parcel: Parcel) : this() {
        // readValue also carries a null marker, so an unset mIntentId comes back as null rather
        // than zero.
        mIntentId = parcel.readValue(Long::class.java.classLoader) as? Long
        mPolicyName = parcel.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Any field added here must also be read at the same position in the Parcel constructor, or
     * every later value shifts.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(mIntentId)
        parcel.writeString(mPolicyName)
    }

    companion object CREATOR : Parcelable.Creator<DecisionIntentInfo> {
        override fun createFromParcel(parcel: Parcel): DecisionIntentInfo {
            return DecisionIntentInfo(parcel)
        }

        override fun newArray(size: Int): Array<DecisionIntentInfo?> {
            return arrayOfNulls(size)
        }
    }
}
